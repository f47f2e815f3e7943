/*
 * Gson-mapped reply for a driver's current ride, with the passenger's GPS position as one unparsed
 * string and the booking, both returned as parsed.
 */
package com.melnoren.android.API.Model.Input.Booking.Now;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.google.gson.annotations.SerializedName;

public class DriverGetNowDetailsInputModel extends BaseInputModel {
    @SerializedName("GPSpassenger")
    String GPSpassenger;
    @SerializedName("bookingInfo")
    BookingInfo bookingInfo;

    public String getGPSpassenger() {
        return GPSpassenger;
    }

    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }
}
