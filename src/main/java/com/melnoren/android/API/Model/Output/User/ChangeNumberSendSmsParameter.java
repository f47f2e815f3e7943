/*
 * Request body carrying only a phone number on top of the session token stored by BaseParameter.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class ChangeNumberSendSmsParameter extends BaseParameter {

    @SerializedName("phone")
    String phone;

    public ChangeNumberSendSmsParameter(String token, String phone) {
        super(token);
        this.phone = phone;
    }
}
