/*
 * Gson model with read-only fields. id is an int, so an answer without "id" leaves it at 0, while
 * missing text fields read as null.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One fleet (service provider company) of FleetsList's "fleets".
 */
public class Fleets {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("company")
    private String company;

    @SerializedName("address")
    private String address;

    @SerializedName("logo")
    private String logo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getLogo() {
        return logo;
    }
}
