/*
 * Token payload plus a ride id sent as "rideId"; it extends the token base directly, so no "id"
 * key is written.
 */
package com.melnoren.android.API.Model.Output.Booking;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class ConfirmRideParameter extends BaseParameter
{

    public ConfirmRideParameter ( String token , int rideId )
    {

        super ( token );
        this.rideId = rideId;
    }

    @SerializedName ( "rideId" )
    int rideId;
}
