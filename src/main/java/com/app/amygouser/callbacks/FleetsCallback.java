package com.app.amygouser.callbacks;

/**
 * Receives the adapter position of the selected fleet row.
 */
public interface FleetsCallback {
    public void onItemClick(int itemPosition);
}
