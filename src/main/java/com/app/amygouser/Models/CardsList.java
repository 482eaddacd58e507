/*
 * Gson model of the saved-cards answer. It holds a list of Data entries, each with the card id,
 * last four digits, brand and default flag, all kept as text.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The saved cards. A response without "data" gives an empty list.
 */
public class CardsList {

    /**
     * getDataArrayList returns this list itself, not a copy, so changes a caller makes show up
     * here.
     */
    @SerializedName("data")
    private ArrayList<Data> dataArrayList = new ArrayList<>();

    public ArrayList<Data> getDataArrayList() {
        return dataArrayList;
    }

    /**
     * One saved card; is_default is "1" for the default card, else "0".
     */
    public static class Data {

        @SerializedName("card_id")
        private String card_id;

        @SerializedName("last_four")
        private String last_four;

        @SerializedName("brand")
        private String brand;

        @SerializedName("is_default")
        private String is_default;

        public String getCard_id() {
            return card_id;
        }

        public String getLast_four() {
            return last_four;
        }

        public String getBrand() {
            return brand;
        }

        public String getIs_default() {
            return is_default;
        }

        /**
         * is_default is the only field that can change after parsing. Every other field keeps the
         * value Gson read.
         */
        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }
    }
}
