/*
 * Gson-mapped reply to sending a passenger booking; getTicketId returns its passenger_booking_id
 * value.
 */
package com.melnoren.android.API.Model.Input.Booking;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class SendPassengerBookingInputModel extends BaseInputModel {
    @SerializedName("passenger_booking_id")
    int passenger_booking_id;

    public int getTicketId() {
        return passenger_booking_id;
    }
}
