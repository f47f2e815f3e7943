/*
 * Token-and-id payload with one extra string under "GPSdriver"; the caller must supply that string
 * already formatted, because nothing here builds or checks it.
 */
package com.melnoren.android.API.Model.Output.Booking.Now;

import com.melnoren.android.API.Model.Output.Booking.BasicBookingParameter;
import com.google.gson.annotations.SerializedName;

public class DriverGetNowDetailsOutputParameter extends BasicBookingParameter
{
	public DriverGetNowDetailsOutputParameter ( String token , int id , String GPSdriver )
	{
		super ( token , id );
		this.GPSdriver = GPSdriver;
	}
	
	@SerializedName ( "GPSdriver" )
	String GPSdriver;
}
