/*
 * Request body describing a passenger's commute: home and work addresses with their coordinates,
 * plus a start and end time for the morning and for the evening. It mirrors
 * DriverChangeCommuteParameter, but sends time ranges instead of single times and has no
 * days-of-week field.
 */
package com.melnoren.android.API.Model.Output.User;

import com.melnoren.android.API.Model.Output.BaseParameter;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class PassengerChangeCommuteParameter extends BaseParameter {

    @SerializedName("homeAddress") String homeAddress;
    @SerializedName("homeGPS") String homeGPS;
    @SerializedName("workAddress") String workAddress;
    @SerializedName("workGPS") String workGPS;
    @SerializedName("timeMorningStart") int timeMorningStart;
    @SerializedName("timeMorningEnd") int timeMorningEnd;
    @SerializedName("timeEveningStart") int timeEveningStart;
    @SerializedName("timeEveningEnd") int timeEveningEnd;

    public PassengerChangeCommuteParameter(String token, String homeAddress, LatLng homeGPS,
                                           String workAddress, LatLng workGPS,
                                           int timeMorningStart, int timeMorningEnd,
                                           int timeEveningStart, int timeEveningEnd) {

        super(token);
        this.homeAddress = homeAddress;
        // Both points are turned into latitude,longitude strings with six decimals through
        // CPAUtils.format. homeGPS and workGPS must be non-null, because their fields are read
        // directly.
        this.homeGPS = CPAUtils.format("%.6f,%.6f", homeGPS.latitude, homeGPS.longitude);
        this.workAddress = workAddress;
        this.workGPS = CPAUtils.format("%.6f,%.6f", workGPS.latitude, workGPS.longitude);
        this.timeMorningStart = timeMorningStart;
        this.timeMorningEnd = timeMorningEnd;
        this.timeEveningStart = timeEveningStart;
        this.timeEveningEnd = timeEveningEnd;
    }
}
