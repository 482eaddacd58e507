package com.app.amygouser.callbacks;

/**
 * Receives the position, in the whole fleet list, of the selected fleet row.
 */
public interface FleetsCallback {
    public void onItemClick(int itemPosition);
}
