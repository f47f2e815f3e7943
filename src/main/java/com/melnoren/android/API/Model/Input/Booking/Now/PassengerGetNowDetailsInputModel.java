/*
 * Gson-mapped reply for a passenger's current ride, with the driver's GPS position as one unparsed
 * string, the booking itself and the passenger's free points count, all returned as parsed.
 */
package com.melnoren.android.API.Model.Input.Booking.Now;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.google.gson.annotations.SerializedName;

public class PassengerGetNowDetailsInputModel extends BaseInputModel {
    @SerializedName("GPSdriver")
    String GPSdriver;
    @SerializedName("bookingInfo")
    BookingInfo bookingInfo;
    @SerializedName("freePoints")
    int freePoints;

    public String getGPSdriver() {
        return GPSdriver;
    }

    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }

    public int getFreePoints() {
        return freePoints;
    }
}
