/*
 * Photo payload made of a user id and an image string, with no token field; the image goes out
 * exactly as the caller encoded it.
 */
package com.melnoren.android.API.Model.Output.Registration;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class UploadUserPhotoParameter extends Parameter
{
    public UploadUserPhotoParameter (int userId , String image )
    {
        this.userId = userId;
        this.image = image;
    }

    @SerializedName ( "userId" )
    int userId;

    @SerializedName ( "image" )
    String image;
}
