/*
 * Reports the chosen list position together with its fare string.
 */
package com.app.amygouser.callbacks;

public interface PriceCallback {
    void onItemSelected(int selectedPosition, String fare);
}
