/*
 * Sends the token and id along with a status string, an integer feedback value and a comment in
 * one payload; the parent constructor fills the token and id first.
 */
package com.melnoren.android.API.Model.Output.Booking.Now;

import com.melnoren.android.API.Model.Output.Booking.BasicBookingParameter;
import com.google.gson.annotations.SerializedName;

public class DriverConfirmRideOutputParameter extends BasicBookingParameter {
    public DriverConfirmRideOutputParameter ( String token , int id , String status , int feedback , String comment )
    {
        super ( token , id );
        // Values are stored as given; feedback gets no range check, and a null status or comment
        // stays null.
        this.status = status;
        this.feedback = feedback;
        this.comment = comment;
    }

    @SerializedName ( "status" )
    String status;
    @SerializedName ( "feedback" )
    int feedback;
    @SerializedName ( "comment" )
    String comment;
}
