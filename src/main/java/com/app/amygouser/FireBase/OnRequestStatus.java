package com.app.amygouser.FireBase;

import org.json.JSONObject;

/**
 * Sticky EventBus event posted by FcmMessageService for each push, carrying the push's data as
 * JSON.
 */
public class OnRequestStatus {

    private final JSONObject object;

    public OnRequestStatus(JSONObject object) {
        this.object = object;
    }

    public JSONObject getObject() {
        return object;
    }
}
