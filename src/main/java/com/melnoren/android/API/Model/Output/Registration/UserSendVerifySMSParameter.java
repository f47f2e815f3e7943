/*
 * Sends a phone number and an integer type without a token; the type is passed through with no
 * check of which numbers are allowed.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class UserSendVerifySMSParameter extends Parameter
{
    public UserSendVerifySMSParameter ( String phone, int type )
    {
        this.phone = phone;
        this.type = type;
    }

    @SerializedName ( "phone" ) String phone;
    @SerializedName ( "type" ) int type;
}
