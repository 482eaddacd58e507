/*
 * Passes a list position to the listener when an add-card item is clicked.
 */
package com.app.amygouser.callbacks;

public interface AddCardClickCallback {
    void onItemAddCardClick(int position);
}
