package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to add_card. Callers only check that it parsed.
 */
public class AddCardsList {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;
}
