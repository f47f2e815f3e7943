/*
 * Gson-mapped ride confirmation reply with the ride price, the free points deducted, the driver's
 * reward and the payment type string.
 */
package com.melnoren.android.API.Model.Input.Booking.Now;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class ConfirmRideInputModel extends BaseInputModel{
    @SerializedName("paidError")
    int paidError;

    @SerializedName("ridePrice")
    int ridePrice;
    @SerializedName("freePointsLess")
    int freePointsLess;
    @SerializedName("driverReward")
    int driverReward;
    @SerializedName("paidType")
    String paidType;

    public String getPaidType() {
        return paidType;
    }

    public int getFreePointsLess() {
        return freePointsLess;
    }

    public int getRidePrice() {
        return ridePrice;
    }

    public int getDriverReward() {
        return driverReward;
    }

    /**
     * The paidError int becomes a boolean: only 1 reports a payment error.
     */
    public boolean isPaidError() {
        return paidError == 1;
    }
}
