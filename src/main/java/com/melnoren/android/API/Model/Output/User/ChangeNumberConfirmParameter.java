/*
 * Request body pairing a phone number with a confirmation code, plus the session token held by
 * BaseParameter. Gson writes them under the keys phone and confirmationCode.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class ChangeNumberConfirmParameter extends BaseParameter {

    @SerializedName("phone")
    String phone;
    @SerializedName("confirmationCode")
    String confirmationCode;

    public ChangeNumberConfirmParameter(String token, String phone, String confirmationCode) {
        super(token);
        this.phone = phone;
        this.confirmationCode = confirmationCode;
    }
}
