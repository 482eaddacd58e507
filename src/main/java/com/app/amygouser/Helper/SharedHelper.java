/*
 * Each getter and setter wraps get or put with a fixed key, so only the key text links a writer to
 * its readers. Every value is a String, flags included; is_logged, for example, holds the text
 * "true". Several keys have a setter but no getter in this class, such as time_out, my_id and
 * payment_mode. Writes go through apply, which updates the in-memory values at once and writes the
 * file to disk in the background.
 */
package com.app.amygouser.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, kept in one SharedPreferences file. The constructor only keeps the
 * context, so it may run in field initializers; the preferences are opened on each call. A value
 * never stored reads "".
 */
public class SharedHelper {

    /**
     * Renaming this file would leave every saved value behind under the old name, including the
     * token and the is_logged flag.
     */
    private static final String PREFS_NAME = "amygo_user";

    private final Context context;

    public SharedHelper(Context context) {
        this.context = context;
    }

    /**
     * The preferences are fetched on each call instead of held in a field, so the constructor
     * never touches the context. Android returns the same SharedPreferences instance for the same
     * name.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Because a missing key reads as "", a value never stored and an empty value stored cannot
        // be told apart.
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        // Each setter makes its own edit and apply. A following get sees the value at once, even
        // if the disk write has not finished.
        prefs().edit().putString(key, value).apply();
    }

    public String getToken() { return get("access_token"); }

    /**
     * ApiCall's authHeaders reads this value and sends it as "Bearer <token>" on every
     * header-carrying request.
     */
    public void setToken(String token) { put("access_token", token); }

    public String getFireBaseToken() { return get("firebase_token"); }

    public void setFireBaseToken(String token) { put("firebase_token", token); }

    public String getfName() { return get("first_name"); }

    public void setfName(String fName) { put("first_name", fName); }

    public String getlName() { return get("last_name"); }

    public void setlName(String lName) { put("last_name", lName); }

    public String getEmail() { return get("email"); }

    public void setEmail(String email) { put("email", email); }

    public String getMobileNumber() { return get("mobile"); }

    public void setMobileNumber(String mobile) { put("mobile", mobile); }

    public String getCountryCode() { return get("country_code"); }

    public void setCountryCode(String countryCode) { put("country_code", countryCode); }

    public String getCpf() { return get("cpf"); }

    public void setCpf(String cpf) { put("cpf", cpf); }

    public String getWalletBalance() { return get("wallet_balance"); }

    public void setWalletBalance(String walletBalance) { put("wallet_balance", walletBalance); }

    public String getFleet() { return get("fleet"); }

    public void setFleet(String fleet) { put("fleet", fleet); }

    public void setTimeout(String timeout) { put("time_out", timeout); }

    public String getReferralCode() { return get("referral_code"); }

    public void setReferralCode(String referralCode) { put("referral_code", referralCode); }

    public void setMyId(String id) { put("my_id", id); }

    public String getProfilePic() { return get("picture"); }

    public void setProfilePic(String picture) { put("picture", picture); }

    public void setImageWelcome(String welcomeImage) { put("welcome_image", welcomeImage); }

    /** "true" once signed in. */
    public String getIsLogged() { return get("is_logged"); }

    /**
     * Stored as text, so readers must compare it with the string "true".
     */
    public void setIsLogged(String isLogged) { put("is_logged", isLogged); }

    /** CASH, CARD or WALLET. */
    public void setPaymentMode(String paymentMode) { put("payment_mode", paymentMode); }

    /** "1" when the wallet is used for the ride, else "0". */
    public void setIsWalletSelected(String isWalletSelected) { put("is_wallet_selected", isWalletSelected); }

    public void setSelectedCardId(String cardId) { put("selected_card_id", cardId); }

    public void setServiceId(String serviceId) { put("service_id", serviceId); }

    public String getCurrentRequestId() { return get("current_request_id"); }

    public void setCurrentRequestId(String requestId) { put("current_request_id", requestId); }

    public String getS_lat() { return get("s_lat"); }

    public void setS_lat(String lat) { put("s_lat", lat); }

    public String getS_lng() { return get("s_lng"); }

    public void setS_lng(String lng) { put("s_lng", lng); }

    public String getD_lat() { return get("d_lat"); }

    public void setD_lat(String lat) { put("d_lat", lat); }

    public String getD_lng() { return get("d_lng"); }

    public void setD_lng(String lng) { put("d_lng", lng); }

    public String getS_address() { return get("s_address"); }

    public void setS_address(String address) { put("s_address", address); }

    public String getD_address() { return get("d_address"); }

    public void setD_address(String address) { put("d_address", address); }

    public String getSOSNumber() { return get("sos_number"); }

    public void setSOSNumber(String number) { put("sos_number", number); }

    public String getImageUploadPath() { return get("image_upload_path"); }

    public void setImageUploadPath(String path) { put("image_upload_path", path); }

    /** "unread" after a chat push, until the chat is seen. */
    public void setSetMessageStatus(String status) { put("message_status", status); }
}
