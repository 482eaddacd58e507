/*
 * Reports the list position of a clicked card item to its listener.
 */
package com.app.amygouser.callbacks;

public interface CardItemCallback {
    void onCardItemClick(int position);
}
