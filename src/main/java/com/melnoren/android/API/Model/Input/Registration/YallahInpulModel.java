/*
 * Holds ride cost and savings figures that Gson reads as floats; every getter except getSaveCO2
 * narrows its float to an int on the way out.
 */
package com.melnoren.android.API.Model.Input.Registration;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class YallahInpulModel extends BaseInputModel {
    @SerializedName("rideCost")
    float rideCost;
    @SerializedName("rideCostPerMonth")
    float rideCostPerMonth;
    @SerializedName("saveTaxi")
    float saveTaxi;
    @SerializedName("saveCO2")
    float saveCO2;
    @SerializedName("saveTime")
    float saveTime;

    /**
     * The (int) cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3; the fraction
     * is dropped, not rounded.
     */
    public int getRideCost(){
        return (int)rideCost;
    }

    public int getRideCostPerMonth() {
        return (int)rideCostPerMonth;
    }


    public int getSaveTaxi() {
        return  (int)saveTaxi;
    }

    /**
     * Returned as a float, unlike the other getters, so a value such as 0.4 is kept instead of
     * truncating to 0.
     */
    public float getSaveCO2() {
        return saveCO2;
    }

    public int getSaveTime() {
        return (int)saveTime;
    }
}
