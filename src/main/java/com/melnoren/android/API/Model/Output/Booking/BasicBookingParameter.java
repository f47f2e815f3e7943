/*
 * Extends the token payload with an integer sent under "id"; several payloads in this package
 * reuse this token-and-id pair.
 */
package com.melnoren.android.API.Model.Output.Booking;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class BasicBookingParameter extends BaseParameter {

    public BasicBookingParameter ( String token , int id )
    {
        super ( token );
        this.id = id;
    }

    @SerializedName ( "id" )
    int id;
}
