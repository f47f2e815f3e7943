/*
 * Token payload carrying one message id under the snake_case key "message_id", unlike the
 * camelCase keys elsewhere; the id is copied unchanged.
 */
package com.melnoren.android.API.Model.Output.Chat;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class SendMessageStatusParameter extends BaseParameter
{
    public SendMessageStatusParameter ( String token , int message_id )
    {
        super ( token );
        this.message_id = message_id;
    }

    @SerializedName ( "message_id" )
    int message_id;

}
