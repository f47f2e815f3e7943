/*
 * Holds a parsed distance-matrix reply: a top-level status and rows of elements, each with its own
 * status, duration and distance.
 */
package com.melnoren.android.API.GoogleMatrix;

import java.util.List;

public class InputModel {
    private final String STATUS_OK = "OK";
    String status;
    List<Row> rows;

    public boolean isSuccess() {
        return STATUS_OK.equals(status);
    }

    /**
     * Scans every element of every row and keeps the smallest duration among elements whose own
     * status is OK; with durations 900 and 600 it returns 600, and with no successful element it
     * returns Integer.MAX_VALUE.
     */
    public long getFasterTime() {
        long result = Integer.MAX_VALUE;
        for (Row r : rows) {
            for (Element e : r.elements) {
                if (e.isSuccess() && e.duration.value < result) {
                    result = e.duration.value;
                }
            }
        }
        return result;
    }
    /**
     * Same scan, returning the text of the fastest element, or an empty string when no element
     * succeeds.
     */
    public String getFasterTimeString() {
        long result = Integer.MAX_VALUE;
        String s = "";
        for (Row r : rows) {
            for (Element e : r.elements) {
                if (e.isSuccess() && e.duration.value < result) {
                    result = e.duration.value;
                    s = e.duration.text;
                }
            }
        }
        return s;
    }


    private class Row {
        List<Element> elements;
    }

    private class Element {
        String status;
        ResultStruct duration;
        ResultStruct distance;

        boolean isSuccess() {
            return STATUS_OK.equals(status);
        }
    }

    private class ResultStruct {
        long value;
        String text;
    }

}
