/*
 * Gson-mapped reply carrying a ride's payment status as the raw paidStatus string.
 */
package com.melnoren.android.API.Model.Input.Booking.Now;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class DriverCheckRideStateInputModel extends BaseInputModel{
    @SerializedName("paidStatus")
    String paidStatus;

    public String getPaidStatus() {
        return paidStatus;
    }
}
