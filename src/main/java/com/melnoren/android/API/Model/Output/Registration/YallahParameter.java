/*
 * Payload holding only a user id under "userId"; it extends Parameter directly, so no token is
 * included.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class YallahParameter extends Parameter
{

    public YallahParameter ( int userId )
    {
        this.userId = userId;
    }

    @SerializedName ( "userId" )
    int userId;
}
