/*
 * Request body tying a driver id and a passenger id to a ride type and a polygon string, along
 * with the session token. The polygon string is stored exactly as given, with no formatting.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class SetPolygonParameter extends BaseParameter {
    @SerializedName("driverId")
    int driverId;

    @SerializedName("passengerId")
    int passengerId;

    @SerializedName("rideType")
    int rideType;

    @SerializedName("polygon")
    String polygon;

    public SetPolygonParameter(String token, int driverId, int passengerId, int rideType, String polygon) {
        super(token);
        this.driverId = driverId;
        this.passengerId = passengerId;
        this.rideType = rideType;
        this.polygon = polygon;
    }
}
