/*
 * Holds one Gson-parsed server reply with a success flag and two lists: the "fleets" array as
 * Fleets objects and the "data" array as NearbyDrivers objects.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FleetsList {


   @SerializedName("success")
   private boolean success;

    /**
     * Both lists start empty, so a reply that lacks the key leaves an empty list rather than null.
     */
    @SerializedName("fleets")
    private ArrayList<Fleets> fleetsArrayList=new ArrayList<>();

    @SerializedName("data")
    private ArrayList<NearbyDrivers> NearbyDriversList=new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<Fleets> getFleetsArrayList() {
        return fleetsArrayList;
    }

    public void setFleetsArrayList(ArrayList<Fleets> fleetsArrayList) {
        this.fleetsArrayList = fleetsArrayList;
    }

    public ArrayList<NearbyDrivers> getNearbyDriversList() {
        return NearbyDriversList;
    }

    public void setNearbyDriversList(ArrayList<NearbyDrivers> nearbyDriversList) {
        NearbyDriversList = nearbyDriversList;
    }
}
