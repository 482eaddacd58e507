/*
 * Gson model of the changepayment answer. success is parsed but has no getter, so callers only
 * read message.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to changepayment during a ride.
 */
public class ChangePayment {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
