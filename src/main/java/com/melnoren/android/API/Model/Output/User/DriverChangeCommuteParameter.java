/*
 * Request body describing a driver's commute: home and work addresses with their coordinates, a
 * days-of-week string, and one morning and one evening time. Coordinates arrive as LatLng objects
 * and are flattened to text before Gson serializes the object.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class DriverChangeCommuteParameter extends BaseParameter {

    @SerializedName("homeAddress") String homeAddress;
    @SerializedName("homeGPS") String homeGPS;
    @SerializedName("workAddress") String workAddress;
    @SerializedName("workGPS") String workGPS;
    @SerializedName("daysOfWeek") String daysOfWeek;
    @SerializedName("timeMorning") int timeMorning;
    @SerializedName("timeEvening") int timeEvening;

    public DriverChangeCommuteParameter(String token, String homeAddress, LatLng homeGPS,
                                        String workAddress, LatLng workGPS, String daysOfWeek,
                                        int timeMorning, int timeEvening) {
        super(token);
        this.homeAddress = homeAddress;
        // Each point becomes a latitude,longitude string with six decimals through
        // CPAUtils.format. homeGPS and workGPS must be non-null, since their fields are read
        // directly here.
        this.homeGPS = CPAUtils.format("%.6f,%.6f", homeGPS.latitude, homeGPS.longitude);
        this.workAddress = workAddress;
        this.workGPS = CPAUtils.format("%.6f,%.6f", workGPS.latitude, workGPS.longitude);
        this.daysOfWeek = daysOfWeek;
        this.timeMorning = timeMorning;
        this.timeEvening = timeEvening;
    }
}
