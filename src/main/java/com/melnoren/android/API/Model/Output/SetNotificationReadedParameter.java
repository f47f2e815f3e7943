/*
 * Token payload naming one entry by the string "pushId"; the id is passed through unchanged and
 * may be null.
 */
package com.melnoren.android.API.Model.Output;

import com.google.gson.annotations.SerializedName;

public class SetNotificationReadedParameter extends BaseParameter
{

    public SetNotificationReadedParameter ( String token , String pushId )
    {
        super ( token );
        this.pushId = pushId;
    }

    @SerializedName ( "pushId" )
    String pushId;
}
