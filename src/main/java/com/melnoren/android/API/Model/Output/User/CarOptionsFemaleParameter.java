/*
 * Adds a womanOnly flag to the car options body, reusing the parent's token handling and its 0/1
 * conversion for carWifi and noSmoking.
 */
package com.melnoren.android.API.Model.Output.User;

import com.google.gson.annotations.SerializedName;

public class CarOptionsFemaleParameter extends CarOptionsBaseParameter {

    @SerializedName("womanOnly")
    int womanOnly;

    public CarOptionsFemaleParameter(String token, boolean carWifi, boolean noSmoking, boolean womanOnly) {

        super(token, carWifi, noSmoking);

        if (womanOnly) {
            this.womanOnly = 1;
        } else {
            this.womanOnly = 0;
        }
    }
}
