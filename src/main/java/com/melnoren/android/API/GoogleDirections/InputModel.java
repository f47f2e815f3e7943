/*
 * Gson model of a Directions response: a status string and a list of routes, each with an overview
 * polyline and legs made of steps. Callers check isSuccess first, then read only the first route,
 * either as an encoded polyline string or decoded into points.
 */
package com.melnoren.android.API.GoogleDirections;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class InputModel {
    private final String STATUS_OK ="OK";
    @SerializedName("status")
    String status;
    @SerializedName("routes")
    List<Route> routes;

    /**
     * A null status, or any status other than OK, counts as failure.
     */
    public boolean isSuccess()
    {
        return STATUS_OK.equals(status);
    }

    /**
     * Returns an empty list when there are no routes. The routes field must not be null, which
     * Gson leaves it when the JSON has no routes key.
     */
    public List<LatLng> getFasterRoute()
    {
        List<LatLng> result = new ArrayList<LatLng>();
        if (!routes.isEmpty())
        {
            Route route = routes.get(0);
            // Only the first route is decoded; any later routes are ignored.
            result = PolyUtil.decode(route.polyline.points);
        }
        return  result;
    }

    /**
     * Returns null for an empty route list rather than failing.
     */
    public String getPolyline()
    {
        return routes.isEmpty() ? null : routes.get(0).polyline.points;
    }


    private class Route{
        @SerializedName("copyrights")
        String copyrights;
        /**
         * Maps overview_polyline, the whole route's encoded line, which both getters above read.
         */
        @SerializedName("overview_polyline")
        Polyline polyline;
        @SerializedName("legs")
        List<Leg> legs;

    }

    private class Polyline {
        @SerializedName("points")
        String points;
    }


    private class Leg{

        @SerializedName("end_address")
        String end_address;
        @SerializedName("start_address")
        String start_address;
        @SerializedName("distance")
        ResultStruct distance;
        @SerializedName("duration")
        ResultStruct duration;
        @SerializedName("steps")
        List<Step> steps;
        @SerializedName("start_location")
        Location start_location;
        @SerializedName("end_location")
        Location end_location;
    }

    /**
     * Pairs a display text with its numeric value.
     */
    private class ResultStruct
    {
        @SerializedName("text")
        String text;
        @SerializedName("value")
        long value;
    }

    public class Location
    {
        /**
         * Builds a new LatLng on each call.
         */
        public LatLng getLatLng()
        {
            return new LatLng(lat, lng);
        }

        @SerializedName("lng")
        public double lng;
        @SerializedName("lat")
        public double lat;
    }

    /**
     * One step of a leg; getPolyline needs the step's polyline to be present.
     */
    public class Step
    {
        public String getStart_address() {
            return start_address;
        }

        public String getEnd_address() {
            return end_address;
        }

        public Location getStart_location() {
            return start_location;
        }

        public Location getEnd_location() {
            return end_location;
        }

        public ResultStruct getDistance() {
            return distance;
        }

        public ResultStruct getDuration() {
            return duration;
        }

        public String getHtml_instructions() {
            return html_instructions;
        }

        public String getPolyline()
        {
            return polyline.points;
        }

        @SerializedName("start_address")
        String start_address;
        @SerializedName("end_address")
        String end_address;
        @SerializedName("start_location")
        Location start_location;
        @SerializedName("end_location")
        Location end_location;
        @SerializedName("distance")
        ResultStruct distance;
        @SerializedName("duration")
        ResultStruct duration;
        @SerializedName("html_instructions")
        String html_instructions;
        @SerializedName("polyline")
        Polyline polyline;
    }


}
