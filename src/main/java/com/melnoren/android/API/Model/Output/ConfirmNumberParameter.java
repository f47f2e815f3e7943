/*
 * Sends a phone number and a confirmation code with no token, since the class extends Parameter
 * directly instead of the token base; both strings are copied as given.
 */
package com.melnoren.android.API.Model.Output;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class ConfirmNumberParameter extends Parameter
{
    public ConfirmNumberParameter ( String phone , String confirmationCode )
    {
        this.phone = phone;
        this.confirmationCode = confirmationCode;
    }

    @SerializedName ( "phone" ) String phone;
    @SerializedName ( "confirmationCode" ) String confirmationCode;
}
