/*
 * Shared constants for the places helpers: a default point with radius, Places status and
 * search-type strings, request parameter names, and timing values.
 */
package com.melnoren.android.API.GooglePlaces;

public interface GooglePlaces {
    /**
     * DEFAULT_LOCATION is the same point as DEFAULT_LATITUDE and DEFAULT_LONGITUDE written as
     * "lat,lng" text, so change them together.
     */
    String DEFAULT_LOCATION = "25.1181909,55.1845012";
    double DEFAULT_LATITUDE = 25.1181909;
    double DEFAULT_LONGITUDE = 55.1845012;
    String DEFAULT_RADIUS = "600000";

    String STATUS_OK = "OK";
    String STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    String STATUS_INVALID_REQUEST = "INVALID_REQUEST";
    String STATUS_REQUEST_DENIED = "REQUEST_DENIED";
    String SEARCH_TYPE_NEAR_BY = "nearbysearch";
    String SEARCH_TYPE_TEXT = "textsearch";

    String PARAMETER_LOCATION = "location";
    String PARAMETER_QUERY = "query";
    String PARAMETER_NAME = "name";
    String PARAMETER_RADIUS = "radius";
    String PARAMETER_KEY = "key";
    String API_KEY = "YOUR_GOOGLE_API_KEY";

    int SEMAPHORE_WAIT_TIME = 500;
    int REQUEST_TIMEOUT_MILLS = 1000;
}
