/*
 * Gson-mapped reply to SMS login verification, carrying the password string the server sends back.
 */
package com.melnoren.android.API.Model.Input;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class LoginViaSMSVerifyInputModel extends BaseInputModel {
    @SerializedName("password")
    String password;

    public String getPassword() {
        return password;
    }
}
