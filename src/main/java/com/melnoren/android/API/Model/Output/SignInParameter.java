/*
 * Sign-in payload of device id, device type, phone and password, sent without a token because it
 * extends Parameter directly; each value is copied unchanged, and a null string stays null.
 */
package com.melnoren.android.API.Model.Output;

import com.melnoren.android.API.Model.Parameter;
import com.google.gson.annotations.SerializedName;

public class SignInParameter extends Parameter
{
    public SignInParameter ( String deviceId , String deviceType , String phone , String password )
    {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.phone = phone;
        this.password = password;
    }

    @SerializedName ( "deviceId" ) String deviceId;
    @SerializedName ( "deviceType" ) String deviceType;
    @SerializedName ( "phone" ) String phone;
    @SerializedName ( "password" ) String password;
}
