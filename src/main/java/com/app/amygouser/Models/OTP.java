package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to sendOTP: the code sent to the number.
 */
public class OTP {

    @SerializedName("otp")
    private String otp;

    public String getOtp() {
        return otp;
    }
}
