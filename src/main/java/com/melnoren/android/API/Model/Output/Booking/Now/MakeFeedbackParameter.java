/*
 * Feedback payload: the bookingId argument goes to the parent and is sent under "id", while the
 * integer rating and the comment are sent as "feedback" and "comment".
 */
package com.melnoren.android.API.Model.Output.Booking.Now;

import com.melnoren.android.API.Model.Output.Booking.BasicBookingParameter;
import com.google.gson.annotations.SerializedName;

public class MakeFeedbackParameter extends BasicBookingParameter
{

    public MakeFeedbackParameter ( String token , int bookingId , int feedback , String comment )
    {
		super ( token , bookingId );
		this.feedback = feedback;
        this.comment = comment;
	}
	
	@SerializedName ( "feedback" )
	int feedback;
	
	@SerializedName ( "comment" )
	String comment;
}
