/*
 * Token-and-id payload with the passenger position string under "GPSpassenger", matching the
 * driver variant; the string is sent exactly as passed.
 */
package com.melnoren.android.API.Model.Output.Booking.Now;

import com.melnoren.android.API.Model.Output.Booking.BasicBookingParameter;
import com.google.gson.annotations.SerializedName;

public class PassengerGetNowDetailsOutputParameter extends BasicBookingParameter
{
	public PassengerGetNowDetailsOutputParameter ( String token , int id , String GPSpassenger )
	{
		super ( token , id );
		this.GPSpassenger = GPSpassenger;
	}
	
	@SerializedName ( "GPSpassenger" )
	String GPSpassenger;
}
