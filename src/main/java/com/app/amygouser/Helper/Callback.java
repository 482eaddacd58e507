/*
 * Declares a one-method listener that receives a JSONObject on success.
 */
package com.app.amygouser.Helper;

import org.json.JSONObject;

public interface Callback {
    public void onSuccess(JSONObject jsonObject);
}
