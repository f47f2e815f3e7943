/*
 * Part of the stand-in for Google Play services' Places API: the known places, read once from the
 * place list shared with the replacement backend (stubs/backend/places.json: a JSON array of
 * {"place_id", "name", "address", "lat", "lng"}). Looked for at the path in the system property
 * "stubs.places", then at stubs/backend/places.json under the working directory, then as the
 * class-path resource /backend/places.json.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PlaceList {
    private static List<Place> places;

    private PlaceList() {
    }

    static synchronized List<Place> get() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    private static List<Place> load() {
        List<Place> result = new ArrayList<Place>();
        try {
            InputStream in = open();
            if (in == null) {
                return result;
            }
            JSONArray array;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                array = new JSONArray(bytes.toString("UTF-8"));
            } finally {
                in.close();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                result.add(new Place(o.getString("place_id"), o.getString("name"), o.getString("address"),
                        new LatLng(o.getDouble("lat"), o.getDouble("lng"))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the place list", e);
        }
        return Collections.unmodifiableList(result);
    }

    private static InputStream open() throws IOException {
        String path = System.getProperty("stubs.places");
        File file = path != null ? new File(path) : new File("stubs/backend/places.json");
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        return PlaceList.class.getResourceAsStream("/backend/places.json");
    }
}
