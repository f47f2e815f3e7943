/*
 * Gson model of a reverse geocoding reply; getAddress turns the first result's first three address
 * components into one display line.
 */
package com.melnoren.android.API.GoogleGeocode;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InputModel {

    private final String STATUS_OK ="OK";
    List<AddressComponents> results;
    String status;
    private final String TAG_LOG = "InputModel";

    public boolean isSuccess()
    {
        return STATUS_OK.equals(status);
    }

    public List getResults() {
        return results;
    }

    /**
     * Orders the parts as street, house, city, so short names "12", "Main St", "Springfield" give
     * "Main St, 12, Springfield". If results are missing or there are fewer than three components,
     * the error is logged and an empty string is returned.
     */
    public String getAddress(){
        String result = new String();
        try {
            String home         = results.get(0).addressComponents.get(0).shortName;
            String street       = results.get(0).addressComponents.get(1).shortName;
            String city         = results.get(0).addressComponents.get(2).shortName;



            result = street + ", " + home + ", " + city;
        } catch (Exception e){
            Log.e(TAG_LOG,"error = " + e);

        }
        return result;
    }

    public class AddressComponents {
        @SerializedName("address_components")
        List<AddressComponent> addressComponents;
    }

    public class AddressComponent {
        @SerializedName("long_name")
        String longName;
        @SerializedName("short_name")
        String shortName;

    }
}
