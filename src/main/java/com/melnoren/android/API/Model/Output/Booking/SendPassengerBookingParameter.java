/*
 * Booking request with the token, a type string and a date held as an int, all copied unchanged;
 * Gson writes the date as a plain number.
 */
package com.melnoren.android.API.Model.Output.Booking;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class SendPassengerBookingParameter extends BaseParameter 
{
	
	public SendPassengerBookingParameter ( String token , String type , int date )
	{
		super ( token );
		this.type = type;
		this.date = date;
	}
	
	@SerializedName ( "type" )
	String type;

	@SerializedName ( "date" )
	int date;

}
