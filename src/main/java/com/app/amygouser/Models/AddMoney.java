package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to add_money: the server's message and the new wallet balance as text.
 */
public class AddMoney {

    @SerializedName("message")
    private String message;

    @SerializedName("wallet_balance")
    private String wallet_balance;

    public String getMessage() {
        return message;
    }

    public String getWallet_balance() {
        return wallet_balance;
    }
}
