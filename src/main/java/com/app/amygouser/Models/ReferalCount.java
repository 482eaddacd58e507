/*
 * Gson-parsed reply giving a success flag and two referral counts, one under "user_referals" and
 * one under "driver_referals".
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

public class ReferalCount {

    @SerializedName("success")
    private boolean success;

    /**
     * This is a primitive int, so a reply missing the key leaves the count at 0 rather than null.
     */
    @SerializedName("user_referals")
    private int user_referals;

    @SerializedName("driver_referals")
    private int driver_referals;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getUser_referals() {
        return user_referals;
    }

    public void setUser_referals(int user_referals) {
        this.user_referals = user_referals;
    }

    public int getDriver_referals() {
        return driver_referals;
    }

    public void setDriver_referals(int driver_referals) {
        this.driver_referals = driver_referals;
    }
}
