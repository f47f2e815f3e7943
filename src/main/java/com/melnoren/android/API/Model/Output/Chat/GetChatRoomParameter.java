/*
 * Token payload that names one user under "userId"; the id is copied without a check.
 */
package com.melnoren.android.API.Model.Output.Chat;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class GetChatRoomParameter extends BaseParameter {

	public GetChatRoomParameter ( String token , int userId )
	{
		super ( token );
		this.userId = userId;
	}
	
	@SerializedName ( "userId" )
	int userId;
}
