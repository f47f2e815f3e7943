/*
 * Holds the parsed booking list and, through sortAsync, builds a per-day view of it. sortAsync
 * picks a grouping by user type, fills dates and sortedBookings, orders dates ascending, sets
 * BookingInfo's static buddies flag, then scans the raw list to set BookingInfo's static free,
 * closer and not-rated rides. The grouping adds to dates and sortedBookings without clearing them,
 * so each instance expects one sortAsync call. It all runs on the caller's thread, and the
 * callback fires before sortAsync returns.
 */
package com.melnoren.android.API.Model.Input.Booking;

import android.support.annotation.NonNull;
import android.util.Log;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetBookingInformationInputModel extends BaseInputModel {
    @SerializedName("bookingInfo")
    List<BookingInfo> bookingInfo;

    @SerializedName("buddiesStatus")
    int buddiesStatus;

    /**
     * Day key from getDate mapped to that day's bookings; each key added here is also added to
     * dates, which sets the display order.
     */
    Map<Integer, List<BookingInfo>> sortedBookings;
    List<Integer> dates;

    /**
     * Gson calls this no-arg constructor when parsing, so both derived collections exist before
     * sortAsync fills them.
     */
    public GetBookingInformationInputModel(){
        sortedBookings = new HashMap<>();
        dates = new ArrayList<>();
    }

    /**
     * userType 0 gives the driver grouping and 1 the passenger grouping; any other value skips
     * grouping and leaves dates empty, while the later steps still run.
     */
    public void sortAsync(int userType, @NonNull TypedCallback callback){
        // A reply without bookingInfo becomes an empty list, so the loops below skip it and the
        // static rides end up cleared.
        if (bookingInfo == null) bookingInfo = new ArrayList<>();
        switch (userType){
            case 0:
                sortForDriver();
                break;
            case 1:
                sortForPassenger();
                break;
        }
        sortDates();
        BookingInfo.setBuddiesGenerated(!buddiesGenerationInProcess());
        scanBookings();
        callback.onRequestComplete(true,this,null);
    }

    public List<BookingInfo> getBookingInfo() {
        return bookingInfo;
    }

    public Map<Integer, List<BookingInfo>> getSortedBookings() {
        return sortedBookings;
    }

    public List<Integer> getDates() {
        return dates;
    }



    private void sortForDriver(){
        // One pending, approved or confirm booking switches the driver view to the bookings' own
        // dates; otherwise it uses a fixed 14-day window.
        boolean haveActiveRides = false;
        for (BookingInfo b : bookingInfo){
            if ("pending".equals(b.getExactStatus()) || "approved".equals(b.getExactStatus())
                    || "confirm".equals(b.getExactStatus())){
                haveActiveRides = true;
                break;
            }
        }

        sortForDrivers(haveActiveRides);

        Log.i("Booking sorter","Dates : " + Arrays.toString(dates.toArray()));
    }

    private void sortForDrivers(boolean withRequests){
        if (withRequests){
            for (BookingInfo b : bookingInfo){
                // Dates are added in first-seen order here; sortDates orders them later.
                if (sortedBookings.containsKey(b.getDate())) {
                    sortedBookings.get(b.getDate()).add(b);
                }else{
                    ArrayList<BookingInfo> t = new ArrayList<>();
                    t.add(b);
                    dates.add(b.getDate());
                    sortedBookings.put(b.getDate(),t);
                }
            }
        }else{
            // Fourteen days from today are created as empty days first, and bookings dated outside
            // them are dropped.
            Calendar date = Calendar.getInstance();
            for (int i = 0;i < 14;i++) {
                int in = DateTimeFormatter.getIntDate(date.getTimeInMillis());
                dates.add(in);
                sortedBookings.put(in, new ArrayList<>());
                date.add(Calendar.DAY_OF_YEAR,1);
            }
            for (BookingInfo b : bookingInfo){
                if (sortedBookings.containsKey(b.getDate())) {
                    sortedBookings.get(b.getDate()).add(b);
                }
            }
        }
        // Every driver day, empty ones included, goes through sortByType, and the result is copied
        // back into the same list object.
        for (Integer d : dates){
            List<BookingInfo> bookings = sortByType(sortedBookings.get(d));
            sortedBookings.get(d).clear();
            sortedBookings.get(d).addAll(bookings);
        }
    }

    // Pads the day with null placeholders for a missing morning or evening ride
    List<BookingInfo> sortByType(List<BookingInfo> bookingInfo){
        // Bookings keep their incoming order: a day with only evening ride E gives [null, E], only
        // morning M gives [M, null], and an empty day, or one with neither type, gives [null,
        // null] and drops its other rides.
        List<BookingInfo> output = new ArrayList<>();

        boolean morning = false;
        boolean evening = false;
        String morningType = "morning";
        String eveningType = "evening";
        for (BookingInfo b : bookingInfo){
            if (morning && evening) break;

            if (morningType.equals(b.getType())) morning = true;
            if (eveningType.equals(b.getType())) evening = true;
        }

        if (!morning && !evening){
            output.add(null);
            output.add(null);
        }else if (!morning){
            output.add(null);
            output.addAll(bookingInfo);
        }else if (!evening){
            output.addAll(bookingInfo);
            output.add(null);
        }else{
            output.addAll(bookingInfo);
        }
        return output;
    }

    private void sortForPassenger(){
        // Passengers always get the 14-day window from today with no padding, so empty days stay
        // empty lists.
        Calendar date = Calendar.getInstance();
        for (int i = 0;i < 14;i++) {
            int in = DateTimeFormatter.getIntDate(date.getTimeInMillis());
            dates.add(in);
            sortedBookings.put(in, new ArrayList<>());
            date.add(Calendar.DAY_OF_YEAR,1);
        }
        for (BookingInfo b : bookingInfo){
            if (sortedBookings.containsKey(b.getDate())) {
                sortedBookings.get(b.getDate()).add(b);
            }
        }

        Log.i("Booking sorter","Dates : " + Arrays.toString(dates.toArray()));
    }

    private void sortDates(){
        // Each ordered pair is compared and swapped when the value at i is smaller, which leaves
        // the list ascending: [3,1,2] becomes [1,3,2] at i=1 and [1,2,3] at i=2.
        for (int i = 0;i < dates.size();i++){
            for (int j = 0; j < dates.size();j++){
                if (i == j) continue;
                if (dates.get(i) < dates.get(j)){
                    int temp = dates.get(i);
                    dates.set(i,dates.get(j));
                    dates.set(j,temp);
                }
            }
        }
    }

    /**
     * Clears the static free, closer and not-rated rides first, so values from an earlier response
     * cannot remain.
     */
    private void scanBookings(){
        BookingInfo.setFreeRide(null);
        BookingInfo.setCloserRide(null);
        BookingInfo.setNotRatedRide(null);
        long currentMillis = System.currentTimeMillis();
        BookingInfo closerRide = BookingInfo.getCloserRide();
        if (bookingInfo != null)
        for (BookingInfo b : bookingInfo){
            if (b == null) continue;
            // A now or confirm ride takes the closer slot outright, so the last one listed wins,
            // but a later approved ride that starts sooner can still replace it.
            switch (b.getStatus()){
                case "now":
                case "confirm":
                    closerRide = b; // Prior ride
                    break;
                case "approved":
                    // tsStarted is in seconds, so it is scaled to milliseconds before the
                    // comparison; only rides that start now or later compete.
                    if (b.getTsStarted()*1000L >= currentMillis){
                        if (closerRide != null) {
                            if (b != closerRide && closerRide.getTsStarted() > b.getTsStarted()) {
                                closerRide = b; // this ride starts sooner
                            }
                        }else{
                            closerRide = b;
                        }
                    }
                // approved falls through to here, but the status check keeps approved rides from
                // being set as not rated.
                case "finished":
                    // A finished ride this user hasn't rated yet reopens its rating page.
                    if ("finished".equals(b.getStatus()) && !b.isRated())
                        BookingInfo.setNotRatedRide(b);
                    break;
            }
            if (b.isFreeRide()){
                BookingInfo.setFreeRide(b); // last one
            }
        }
        BookingInfo.setCloserRide(closerRide); // Set closer ride
    }

    /**
     * Only 1 counts as in progress; sortAsync passes the negation to BookingInfo as the
     * buddies-generated flag.
     */
    public boolean buddiesGenerationInProcess(){
        return buddiesStatus == 1;
    }
}
