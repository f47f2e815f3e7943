/*
 * Activation payload with a user id, a long Facebook id, phone, confirmation code and password,
 * all copied as given and sent without a token.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class UserActivateParameter extends Parameter
{
    public UserActivateParameter ( int userId , long facebookId ,String phone , String confirmationCode , String password )
    {
        this.userId = userId;
        this.facebookId = facebookId;
        this.phone = phone;
        this.confirmationCode = confirmationCode;
        this.password = password;
    }

    @SerializedName ( "userId" ) int userId;
    /**
     * facebookId is a primitive long, so the key is always written; a value of 0 is still sent.
     */
    @SerializedName ( "facebookId" ) long facebookId;
    @SerializedName ( "phone" ) String phone;
    @SerializedName ( "confirmationCode" ) String confirmationCode;
    @SerializedName ( "password" ) String password;
}
