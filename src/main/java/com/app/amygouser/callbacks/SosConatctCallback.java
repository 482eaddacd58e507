/*
 * Receives the adapter position of a tapped emergency-contact row.
 */
package com.app.amygouser.callbacks;

public interface SosConatctCallback {
    void  onItemDeleteClick(int pos);
}
