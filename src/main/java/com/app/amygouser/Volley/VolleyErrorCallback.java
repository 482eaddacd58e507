package com.app.amygouser.Volley;

import com.android.volley.VolleyError;

/**
 * Receives the error of an ApiCall request that failed.
 */
public interface VolleyErrorCallback {
    void onErrorCallback(VolleyError error);
}
