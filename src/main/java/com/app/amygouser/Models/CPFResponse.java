package com.app.amygouser.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the CPF validation service; status 1 means the CPF is valid.
 */
public class CPFResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("cpf")
    private String cpf;
}
