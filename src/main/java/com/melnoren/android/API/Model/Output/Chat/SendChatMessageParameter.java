/*
 * Chat message payload made of the token, an id sent as "sendUserId" and the message text after
 * Java-style escaping.
 */
package com.melnoren.android.API.Model.Output.Chat;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringEscapeUtils;

public class SendChatMessageParameter extends BaseParameter
{

    public SendChatMessageParameter ( String token , String message , int sendUserId )
    {
        super ( token );
        // escapeJava rewrites quotes, backslashes, control characters and non-ASCII characters as
        // escape sequences, so a line break becomes a backslash followed by n. Gson escapes that
        // backslash again, so the escaped text is what arrives. A null message stays null.
        this.message = StringEscapeUtils.escapeJava ( message );
        this.sendUserId = sendUserId;
    }

    @SerializedName ( "message" )
    String message;

    @SerializedName ( "sendUserId" )
    int sendUserId;

}
