/*
 * Base payload that holds only a token under the "token" key; each subclass here passes its token
 * up through super before setting its own fields.
 */
package com.melnoren.android.API.Model.Output;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class BaseParameter extends Parameter
{

    public BaseParameter ( String token )
    {
        this.token = token;
    }

    @SerializedName ( "token" )
    String token;
}
