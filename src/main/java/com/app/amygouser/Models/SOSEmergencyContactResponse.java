/*
 * Gson model of the emergency-contacts answer. It holds a success flag and a list of Contacts,
 * each with an id, first name, mobile, country code and picture.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's emergency contacts. A response without "contacts" gives an empty list.
 */
public class SOSEmergencyContactResponse {

    @SerializedName("success")
    private boolean success;

    /**
     * getContactsArrayList returns this list itself, not a copy.
     */
    @SerializedName("contacts")
    private ArrayList<Contacts> contactsArrayList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<Contacts> getContactsArrayList() {
        return contactsArrayList;
    }

    /**
     * id is an int, so a contact without "id" reads 0, while missing text fields read null.
     */
    public static class Contacts {

        @SerializedName("id")
        private int id;

        @SerializedName("first_name")
        private String first_name;

        @SerializedName("mobile")
        private String mobile;

        @SerializedName("country_code")
        private String country_code;

        @SerializedName("picture")
        private String picture;

        public int getId() {
            return id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getPicture() {
            return picture;
        }
    }
}
