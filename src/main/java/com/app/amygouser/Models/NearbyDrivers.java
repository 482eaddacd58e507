package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One driver near the user, an element of FleetsList's "data".
 */
public class NearbyDrivers {

    @SerializedName("id")
    private int id;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;
}
