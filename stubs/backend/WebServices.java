// Stands in for the Google Directions, Geocoding and Distance Matrix web services and for the
// card tokenizer (Spreedly's payment_methods.js), answering from the request alone: routes are
// straight lines through the given points (with their encoded polyline), distances are haversine,
// durations follow a set speed, addresses come from the place list backend/places.json (shared with
// the Places stand-in), and cards are checked (Luhn, expiry, CVV, name) and turned into tokens.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class WebServices {

    static final double SPEED_KMH = 60;          // set speed for every duration
    static final double GEOCODE_RANGE_KM = 25;   // farther from every place = no address

    static class Place {
        String place_id, name, address;
        double lat, lng;
    }

    final List<Place> places;

    WebServices() {
        try (Reader in = new InputStreamReader(WebServices.class.getResourceAsStream("/backend/places.json"), StandardCharsets.UTF_8)) {
            places = new Gson().fromJson(in, new TypeToken<List<Place>>() { }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("backend/places.json is not on the class path", e);
        }
    }

    // ---- Directions: GET /maps/api/directions/json?origin=&destination=&waypoints=

    Object directions(Map<String, String> q) {
        List<double[]> points = new ArrayList<>();
        points.add(point(q.get("origin")));
        String waypoints = q.get("waypoints");
        if (waypoints != null && !waypoints.isEmpty()) {
            for (String w : waypoints.split("\\|")) {
                points.add(point(w));
            }
        }
        points.add(point(q.get("destination")));
        if (points.contains(null)) {
            return Backend.map("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }
        List<Object> legs = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            double km = km(a, b);
            Map<String, Object> step = Backend.map("start_location", location(a), "end_location", location(b),
                    "distance", distance(km), "duration", duration(km),
                    "html_instructions", "Head to <b>" + address(b) + "</b>",
                    "polyline", Backend.map("points", encode(a, b)));
            legs.add(Backend.map("start_address", address(a), "end_address", address(b),
                    "start_location", location(a), "end_location", location(b),
                    "distance", distance(km), "duration", duration(km), "steps", single(step)));
        }
        Map<String, Object> route = Backend.map("copyrights", "Straight-line routes",
                "overview_polyline", Backend.map("points", encode(points.toArray(new double[0][]))), "legs", legs);
        return Backend.map("status", "OK", "routes", single(route));
    }

    // ---- Geocoding (reverse): GET /maps/api/geocode/json?latlng=&key=

    Object geocode(Map<String, String> q) {
        double[] at = point(q.get("latlng"));
        if (at == null) {
            return Backend.map("status", "INVALID_REQUEST", "results", new ArrayList<>());
        }
        Place p = nearest(at);
        if (km(at, new double[]{p.lat, p.lng}) > GEOCODE_RANGE_KM) {
            return Backend.map("status", "ZERO_RESULTS", "results", new ArrayList<>());
        }
        String[] parts = p.address.split(", "); // "street, ..., city, country"
        List<Object> components = new ArrayList<>();
        for (String name : new String[]{p.name, parts[0], parts[Math.max(0, parts.length - 2)]}) {
            components.add(Backend.map("long_name", name, "short_name", name));
        }
        return Backend.map("status", "OK", "results", single(Backend.map("address_components", components,
                "formatted_address", p.name + ", " + p.address, "place_id", p.place_id,
                "geometry", Backend.map("location", Backend.map("lat", p.lat, "lng", p.lng)))));
    }

    // ---- Distance Matrix: GET /maps/api/distancematrix/json?origins=a|b&destinations=c|d

    Object matrix(Map<String, String> q) {
        String origins = q.get("origins"), destinations = q.get("destinations");
        if (origins == null || origins.isEmpty() || destinations == null || destinations.isEmpty()) {
            return Backend.map("status", "INVALID_REQUEST", "rows", new ArrayList<>());
        }
        List<Object> rows = new ArrayList<>();
        List<Object> originAddresses = new ArrayList<>(), destinationAddresses = new ArrayList<>();
        for (String o : origins.split("\\|")) {
            double[] a = point(o);
            originAddresses.add(a == null ? "" : address(a));
            List<Object> elements = new ArrayList<>();
            destinationAddresses.clear();
            for (String d : destinations.split("\\|")) {
                double[] b = point(d);
                destinationAddresses.add(b == null ? "" : address(b));
                elements.add(a == null || b == null ? Backend.map("status", "NOT_FOUND")
                        : Backend.map("status", "OK", "distance", distance(km(a, b)), "duration", duration(km(a, b))));
            }
            rows.add(Backend.map("elements", elements));
        }
        return Backend.map("status", "OK", "origin_addresses", originAddresses,
                "destination_addresses", destinationAddresses, "rows", rows);
    }

    // ---- Card tokenizer: GET /v1/payment_methods.js?environment_key=&kind=&first_name=&last_name=
    //      &number=&verification_value=&month=&year=

    Object tokenize(Map<String, String> q, Map<String, String[]> tokens) {
        String number = q.getOrDefault("number", "").replaceAll("[ -]", "");
        String cvv = q.getOrDefault("verification_value", "");
        String first = q.getOrDefault("first_name", "").trim(), last = q.getOrDefault("last_name", "").trim();
        int month = toInt(q.get("month")), year = toInt(q.get("year"));
        String type = number.startsWith("4") ? "visa" : number.matches("5[1-5].*|2[2-7].*") ? "master"
                : number.matches("3[47].*") ? "american_express" : "other";
        List<Object> errors = new ArrayList<>();
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            errors.add(error("number", "errors.invalid", "Number is invalid"));
        }
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year * 12 + month < thisMonth) {
            errors.add(error("month", "errors.expired", "Card has expired"));
        }
        if (!cvv.matches(type.equals("american_express") ? "\\d{4}" : "\\d{3}")) {
            errors.add(error("verification_value", "errors.invalid", "Security code is invalid"));
        }
        if (first.isEmpty()) {
            errors.add(error("first_name", "errors.blank", "First name can't be blank"));
        }
        if (last.isEmpty()) {
            errors.add(error("last_name", "errors.blank", "Last name can't be blank"));
        }
        String lastFour = number.length() >= 4 ? number.substring(number.length() - 4) : number;
        String token = errors.isEmpty() ? token(number + "|" + month + "|" + year + "|" + first + " " + last) : null;
        if (token != null) {
            tokens.put(token, new String[]{lastFour, month + "/" + year});
            Backend.log("tokenized " + type + " card ending " + lastFour + " as " + token);
        }
        Map<String, Object> method = Backend.map("token", token, "card_type", type, "payment_method_type", "credit_card",
                "last_four_digits", lastFour, "month", month, "year", year, "first_name", first, "last_name", last,
                "verification_value", cvv.isEmpty() ? "" : "XXX", "errors", errors);
        String message = errors.isEmpty() ? "Succeeded!" : "The payment method is invalid.";
        return Backend.map("status", errors.isEmpty() ? 201 : 422, "message", message,
                "transaction", Backend.map("token", token == null ? null : "tx_" + token.substring(4), "succeeded", errors.isEmpty(),
                        "message", message, "payment_method", method));
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static Map<String, Object> error(String attribute, String key, String message) {
        return Backend.map("attribute", attribute, "key", key, "message", message);
    }

    private static String token(String source) {
        try {
            StringBuilder sb = new StringBuilder("tok_");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- geometry shared with Backend

    /** "lat,lng" to {lat, lng}, or null. */
    static double[] point(String s) {
        try {
            String[] parts = s.split(",");
            double[] p = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return parts.length == 2 && Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180 ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static int seconds(double km) {
        return (int) Math.round(km / SPEED_KMH * 3600);
    }

    /** Google's encoded polyline of the points (1e-5 degrees, zig-zag deltas, 5-bit chunks + 63). */
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(sb, lat - lastLat);
            chunk(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void chunk(StringBuilder sb, long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private Place nearest(double[] at) {
        Place best = places.get(0);
        for (Place p : places) {
            if (km(at, new double[]{p.lat, p.lng}) < km(at, new double[]{best.lat, best.lng})) {
                best = p;
            }
        }
        return best;
    }

    private String address(double[] at) {
        Place p = nearest(at);
        return km(at, new double[]{p.lat, p.lng}) > GEOCODE_RANGE_KM ? String.format(Locale.US, "%.6f,%.6f", at[0], at[1])
                : p.name + ", " + p.address;
    }

    private static Map<String, Object> location(double[] p) {
        return Backend.map("lat", p[0], "lng", p[1]);
    }

    private static Map<String, Object> distance(double km) {
        int meters = (int) Math.round(km * 1000);
        return Backend.map("value", meters, "text", meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", km));
    }

    private static Map<String, Object> duration(double km) {
        int s = seconds(km), minutes = Math.max(1, (s + 30) / 60), h = minutes / 60, m = minutes % 60;
        String text = (h > 0 ? h + (h > 1 ? " hours" : " hour") : "") + (h > 0 && m > 0 ? " " : "")
                + (m > 0 ? m + (m > 1 ? " mins" : " min") : "");
        return Backend.map("value", s, "text", text);
    }

    private static List<Object> single(Object o) {
        List<Object> list = new ArrayList<>();
        list.add(o);
        return list;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
