/*
 * Request body for car preferences, where each boolean from the caller is stored as a 0 or 1
 * integer so Gson writes it as a number.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.google.gson.annotations.SerializedName;

public class CarOptionsBaseParameter extends BaseParameter {

    @SerializedName("carWifi")
    int carWifi;

    @SerializedName("noSmoking")
    int noSmoking;

    public CarOptionsBaseParameter(String token, boolean carWifi, boolean noSmoking) {

        super(token);

        // true maps to 1 and false to 0, and noSmoking below follows the same rule.
        if (carWifi) {
            this.carWifi = 1;
        } else {
            this.carWifi = 0;
        }

        if (noSmoking) {
            this.noSmoking = 1;
        } else {
            this.noSmoking = 0;
        }
    }
}
