/*
 * Gson model of the SOS alert answer. success stays false when the answer has no "success" field.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to sendSOSAlert.
 */
public class SOSSendAlertResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
