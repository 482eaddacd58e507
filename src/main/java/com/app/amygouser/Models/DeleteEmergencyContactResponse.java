package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to deleting an emergency contact.
 */
public class DeleteEmergencyContactResponse {

    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
