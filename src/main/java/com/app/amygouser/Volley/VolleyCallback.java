package com.app.amygouser.Volley;

import org.json.JSONObject;

/**
 * Receives a successful JSON answer of an ApiCall request.
 */
public interface VolleyCallback {
    void onSuccess(JSONObject response);
}
