/*
 * Gson model with read-only text fields. The fare and the time stay as the server's strings,
 * unparsed, and any field missing from the answer reads as null.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A company offered when no fleet is found, with its fare estimate and time.
 */
public class NoFleets {

    @SerializedName("name")
    private String name;

    @SerializedName("company")
    private String company;

    @SerializedName("estimated_fare")
    private String estimated_fare;

    @SerializedName("time")
    private String time;

    @SerializedName("logo")
    private String logo;

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getEstimated_fare() {
        return estimated_fare;
    }

    public String getTime() {
        return time;
    }

    public String getLogo() {
        return logo;
    }
}
