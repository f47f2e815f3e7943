/*
 * A ride booking parsed from JSON, plus process-wide state held in static fields that every caller
 * shares: booking id lists, the closer, free and not-rated rides, and a buddies-generated flag.
 * Instance getters mostly return raw fields, with a few conversions: integer flags become booleans
 * only at 1, the phone gains a country prefix, and an approved booking reports "now" while
 * CPAUtils.bookingIsNow holds for it. findBookingBy picks a booking from a list by date and type.
 */
package com.melnoren.android.API.Model;

import android.support.annotation.NonNull;

import com.melnoren.android.API.Utils.CPAUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BookingInfo {
    /**
     * The list getters below return these same list objects, so additions made through them are
     * seen by every caller.
     */
    static List<Integer> gottedBoookings = new ArrayList<>();
    static BookingInfo closerRide = null;
    static List<Integer> approvedBookings = new ArrayList<>();
    static BookingInfo freeRide = null;
    static BookingInfo notRatedRide = null;

    /**
     * Starts false and changes only through setBuddiesGenerated.
     */
    static boolean buddiesGenerated = false;

    /**
     * Builds a local booking; every field not passed keeps its default, so id is 0 and rated is
     * null, which isRated treats as rated.
     */
    public BookingInfo(int date, int timeStart, int timeEnd, long tsStarted) {
        this.date = date;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.tsStarted = tsStarted;
    }

    @SerializedName("id")
    int id;
    @SerializedName("user_id")
    int user_id;
    @SerializedName("name")
    String name;
    @SerializedName("pictureURL")
    String pictureURL;
    @SerializedName("carPictureURL")
    String carPictureURL;
    @SerializedName("rating")
    int rating;
    @SerializedName("date")
    int date;
    @SerializedName("timeStart")
    int timeStart;
    @SerializedName("timeEnd")
    int timeEnd;
    @SerializedName("price")
    int price;
    @SerializedName("favorite")
    int favorite;
    @SerializedName("detour")
    int detour;
    @SerializedName("GPSFrom")
    String GPSFrom;
    @SerializedName("GPSTo")
    String GPSTo;
    @SerializedName("addressFrom")
    String addressFrom;
    @SerializedName("addressTo")
    String addressTo;
    @SerializedName("status")
    String status;
    @SerializedName("type")
    String type;
    @SerializedName("georadius")
    int georadius;

    @SerializedName("tsStarted")
    long tsStarted;
    @SerializedName("notHappenedExactly")
    long notHappenedExactly;
    @SerializedName("notHappenedMaybe")
    long notHappenedMaybe;
    @SerializedName("phone")
    String phone;
    @SerializedName("unreadMessages")
    int unreadMessages;
    @SerializedName("free_ride")
    int free_ride;
    @SerializedName("paidType")
    String paidType;
    @SerializedName("freePointsLess")
    int freePointsLess;
    @SerializedName("driverReward")
    int driverReward;
    @SerializedName("paidError")
    int paidError;
    @SerializedName("isRating")
    Integer rated;

    /**
     * Builds a status-only booking with id -1, distinct from the 0 left by the other constructor.
     */
    public BookingInfo(String status) {
        this.status = status;
        id = -1;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public int getRating() {
        return rating;
    }

    public int getDate() {
        return date;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public String getStatus() {
        // Only "approved" is remapped; getExactStatus returns the stored value for code that needs
        // it unchanged.
        if ("approved".equals(status) && CPAUtils.bookingIsNow(this)) {
            return "now";
        }
        return status;
    }

    public String getExactStatus() {
        return status;
    }


    public String getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    public String getCarPictureURL() {
        return carPictureURL;
    }

    /**
     * Integer flags here read true only at exactly 1; a missing JSON key leaves 0, which reads
     * false.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public int getDetour() {
        return detour;
    }

    public String getGPSFrom() {
        return GPSFrom;
    }

    public String getGPSTo() {
        return GPSTo;
    }

    public String getAddressFrom() {
        return addressFrom;
    }

    public String getAddressTo() {
        return addressTo;
    }

    public int getUserId() {
        return user_id;
    }

    public long getTsStarted() {
        return tsStarted;
    }

    public long getNotHappenedExactly() {
        return notHappenedExactly;
    }

    public long getNotHappenedMaybe() {
        return notHappenedMaybe;
    }


    /**
     * Adds the +971 prefix on every call; the field keeps the number as received, so callers
     * should not prefix it again.
     */
    public String getPhone() {
        return "+971"+ phone;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public boolean isFreeRide() {
        return free_ride == 1;
    }

    public String getPaidType() {
        return paidType;
    }

    public int getFreePointsLess() {
        return freePointsLess;
    }

    public int getDriverReward() {
        return driverReward;
    }

    public boolean isPaidError() {
        return paidError == 1;
    }

    public int getGeoradius() {
        return georadius;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isRated() {
        // rated is an Integer, so a missing "isRating" key stays null and counts as rated; only a
        // stored 0 reads as not rated.
        return rated == null || rated == 1;
    }
    public void setRated(boolean v) {
        // Stores 1 or 0, so after any call isRated follows v exactly.
        this.rated = v ? 1 : 0;
    }

    @Override
    public String toString() {
        // For id 5, date 20, start 480 and end 540 this gives "Id:5. Date 20, start at 480, ends
        // at 540".
        return "Id:" + id + ". Date " + date + ", start at " + timeStart + ", ends at " + timeEnd;
    }

    public static List<Integer> getGottedBoookings() {
        return gottedBoookings;
    }

    public static BookingInfo getCloserRide() {
        return closerRide;
    }

    public static void setCloserRide(BookingInfo closerRide) {
        BookingInfo.closerRide = closerRide;
    }

    public static List<Integer> getApprovedBookings() {
        return approvedBookings;
    }

    public static boolean isBuddiesGenerated() {
        return buddiesGenerated;
    }

    public static void setBuddiesGenerated(boolean buddiesGenerated) {
        BookingInfo.buddiesGenerated = buddiesGenerated;
    }

    public static BookingInfo getFreeRide() {
        return freeRide;
    }

    public static void setFreeRide(BookingInfo freeRide) {
        BookingInfo.freeRide = freeRide;
    }

    public static BookingInfo getNotRatedRide() {
        return notRatedRide;
    }

    public static void setNotRatedRide(BookingInfo notRatedRide) {
        BookingInfo.notRatedRide = notRatedRide;
    }

    /**
     * Linear scan returning the first booking in list order with an equal date and a type equal to
     * the given one; returns null when none matches, including for an empty list.
     */
    public static BookingInfo findBookingBy(int date, @NonNull String type, @NonNull List<BookingInfo> bookingInfos) {
        for (BookingInfo bookingInfo : bookingInfos) {
            if (bookingInfo.getDate() == date && type.equals(bookingInfo.getType())) {
                return bookingInfo;
            }
        }
        return null;
    }
}
