/*
 * Car photo payload that extends Parameter directly but declares its own "token" field, so the
 * JSON carries the token, userId and image string; the image is sent in whatever encoding the
 * caller produced.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class UploadCarPhotoParameter extends Parameter
{
    public UploadCarPhotoParameter ( String token , int userId , String image )
    {
        this.token = token;
        this.userId = userId;
        this.image = image;
    }

    @SerializedName ( "token" )
    String token;

    @SerializedName ( "userId" )
    int userId;

    @SerializedName ( "image" )
    String image;
}
