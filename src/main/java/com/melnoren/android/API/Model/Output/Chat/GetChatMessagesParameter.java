/*
 * Chat history query with the token, a user id and two date bounds. The bounds use Long wrappers
 * so either can be null, and with default Gson settings a null bound is left out of the JSON.
 */
package com.melnoren.android.API.Model.Output.Chat;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class GetChatMessagesParameter extends BaseParameter
{

    public GetChatMessagesParameter ( String token , Long nextDate , Long oldDate , int userId )
    {
		super ( token );
		this.nextDate = nextDate;
		this.oldDate = oldDate;
		this.userId = userId;
	}
	
	@SerializedName ( "nextDate" )
	Long nextDate;
	
	@SerializedName ( "oldDate" )
	Long oldDate;
	
	@SerializedName ( "userId" )
	int userId;

}
