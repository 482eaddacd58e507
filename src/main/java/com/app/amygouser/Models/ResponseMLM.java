/*
 * Gson-parsed reply holding a success flag and one nested Ridemmn object under "mlm", which
 * carries trip, cashback and network figures split into user, driver and total. All nine figures
 * arrive as strings, so callers must parse them before doing any arithmetic.
 */
package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

public class ResponseMLM {


    @SerializedName("success")
    private boolean success;

    /**
     * Stays null when the reply has no "mlm" key, so check it before calling its getters.
     */
    @SerializedName("mlm")
    private Ridemmn mlm;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Ridemmn getMlm() {
        return mlm;
    }

    public void setMlm(Ridemmn mlm) {
        this.mlm = mlm;
    }

    /**
     * Non-static inner class, so code outside needs an enclosing ResponseMLM instance to create
     * one with new.
     */
    public class Ridemmn{


        /**
         * The trips figures are kept separately, and the total comes from the server under its own
         * key rather than being summed here from user and driver.
         */
        @SerializedName("user_trips")
        private String user_trips;
        @SerializedName("driver_trips")
        private String driver_trips;

        @SerializedName("total_trips")
        private String total_trips;
        /**
         * Cashback amounts stay as strings, so any formatting, such as decimals, is whatever the
         * server sent.
         */
        @SerializedName("user_cashback")
        private String user_cashback;
        @SerializedName("driver_cashback")
        private String driver_cashback;
        @SerializedName("total_cashback")
        private String total_cashback;

        /**
         * Network figures follow the same user, driver and total split as trips and cashback.
         */
        @SerializedName("user_network")
        private String user_network;
        @SerializedName("driver_network")
        private String driver_network;
        @SerializedName("total_network")
        private String total_network;



        /**
         * Accessors return the raw strings unchanged, so a missing key yields null, not zero.
         */
        public String getTotal_network() {
            return total_network;
        }

        public void setTotal_network(String total_network) {
            this.total_network = total_network;
        }


        public String getTotal_trips() {
            return total_trips;
        }

        public void setTotal_trips(String total_trips) {
            this.total_trips = total_trips;
        }

        public String getTotal_cashback() {
            return total_cashback;
        }

        public void setTotal_cashback(String total_cashback) {
            this.total_cashback = total_cashback;
        }

        public String getUser_network() {
            return user_network;
        }

        public void setUser_network(String user_network) {
            this.user_network = user_network;
        }

        public String getDriver_network() {
            return driver_network;
        }

        public void setDriver_network(String driver_network) {
            this.driver_network = driver_network;
        }

        public String getUser_trips() {
            return user_trips;
        }

        public void setUser_trips(String user_trips) {
            this.user_trips = user_trips;
        }

        public String getDriver_trips() {
            return driver_trips;
        }

        public void setDriver_trips(String driver_trips) {
            this.driver_trips = driver_trips;
        }

        public String getUser_cashback() {
            return user_cashback;
        }

        public void setUser_cashback(String user_cashback) {
            this.user_cashback = user_cashback;
        }

        public String getDriver_cashback() {
            return driver_cashback;
        }

        public void setDriver_cashback(String driver_cashback) {
            this.driver_cashback = driver_cashback;
        }
    }
}
