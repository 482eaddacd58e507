/*
 * Gson model of the change_destination answer. success is parsed but has no getter, so callers
 * only read message.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to change_destination during a ride.
 */
public class ChangeDestination {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
