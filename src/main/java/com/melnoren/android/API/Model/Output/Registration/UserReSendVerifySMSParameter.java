/*
 * Holds only a phone number under "phone"; it extends Parameter directly, so no token is sent.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class UserReSendVerifySMSParameter extends Parameter
{
    public UserReSendVerifySMSParameter ( String phone )
    {
        this.phone = phone;
    }

    @SerializedName ( "phone" )
    String phone;
}
