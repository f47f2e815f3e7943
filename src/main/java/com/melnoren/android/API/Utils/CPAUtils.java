/*
 * Static helpers shared across the app: locale and booking-time checks, bitmap and drawable
 * resizing, random password strings, keyboard focus, Retrofit error text, comma-list conversion,
 * coordinate parsing, Picasso image loading and cache deletion. initialize must run before the
 * Picasso, image-loading and date-label methods, since they use the stored static context. The
 * user and car loaders remember the first URI they receive in static fields, and later paths are
 * ignored until the matching invalidate call clears that field.
 */
package com.melnoren.android.API.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;

import retrofit.RetrofitError;

public abstract class CPAUtils implements CPAAPIConstants{
    private static final String LOG_TAG = "CPAUtils";
    public static final String PASSWORD_GENERATOR_ALGORITHM = "MD5";

    public static final int PERMISSION_REQUEST_CODE_DEFAULT = 10;
    public static final int PERMISSION_REQUEST_CODE_PHONE = 11;

    /**
     * Set by initialize to the application context, so this static reference does not keep an
     * Activity alive; it stays null until initialize runs.
     */
    static Context context;

    static Uri userImageUri;
    static Uri carImageUri;

    public static void initialize(Context context) {
        CPAUtils.context = context.getApplicationContext();
    }

    /**
     * True for "AE" or for an exact, case-sensitive match in CPALocale.AVAILABLE_LOCALES; null
     * gives false.
     */
    public static boolean checkLocale(String locale){
        boolean localeIsLegitimate = false;
        if (locale != null) {
            if (locale.equals("AE"))
                localeIsLegitimate = true;
            else
                for (String ulc: CPALocale.AVAILABLE_LOCALES) {
                    if (locale.equals(ulc)) {
                        localeIsLegitimate = true;
                        break;
                    }
                }
        }
        return localeIsLegitimate;
    }

    /**
     * getTsStarted is compared in seconds, so the current time is divided down from milliseconds;
     * a booking that starts in this very second is not yet counted as now.
     */
    public static boolean bookingIsNow(BookingInfo bookingInfo) {
        long current = System.currentTimeMillis() / 1000;
        Log.i("CPA UTILS", "started " + bookingInfo.getTsStarted() + ", current " + current);

        return (bookingInfo.getTsStarted() < current);
    }

    /**
     * Any booking dated before today counts as finished, a booking dated today is judged by its
     * start time, and a later date never counts.
     */
    public static boolean bookingIsFinished(BookingInfo bookingInfo) {
        int currentDate = DateTimeFormatter.getIntDate(System.currentTimeMillis());
        long currentTime = System.currentTimeMillis() / 1000;

        // a booking counts as finished five hours after its start time
        return (currentDate > bookingInfo.getDate() ||
                (currentDate == bookingInfo.getDate() && currentTime > (bookingInfo.getTsStarted() + 60 * 60 * 5.0f)));
    }

    /**
     * Plain Euclidean distance in raw coordinate units, not meters: (0,0) to (3,4) gives 5.0. Use
     * distanceBetween below for meters.
     */
    public static double calculateDistance(float lat1, float lon1, float lat2, float lon2) {
        double distance = Math.sqrt((lat2 - lat1)*(lat2 - lat1) + (lon2 - lon1)*(lon2 - lon1));
        Log.d(LOG_TAG, "Calculated distance : " + distance);
        return distance;
    }

    /**
     * Scales the longer side to 300 and keeps the aspect ratio; the source comes back unchanged
     * only when both sides are under 300. For example, 600x400 becomes 300x200, since 400*300/600
     * = 200. 250x400 is still scaled because its height isn't under 300: 250*300/400 = 187.5
     * truncates, giving 187x300.
     */
    public static Bitmap bitmapToCorrectSize(Bitmap source) {
        int width = 300;
        int height = 300;

        if (source.getWidth() < width && source.getHeight() < height)
            return source;

        if (source.getWidth() > source.getHeight()) {
            height = (int) (source.getHeight() * (float) height / source.getWidth());
        } else {
            width = (int) (source.getWidth() * (float) width / source.getHeight());
        }

        Log.d(LOG_TAG, "Resizing bitmap from " + String.format("(w:%d h:%d)", source.getWidth(), source.getHeight()) + " to " + String.format("(w:%d h:%d)", width, height));

        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Hashes 16 SecureRandom bytes with MD5 and hex-encodes the 16-byte digest into 32 lowercase
     * characters. If the algorithm is unavailable, it returns "generating_error".
     */
    public static String generateNewPassword() {
        String result = "generating_error";

        try {
            MessageDigest digest = MessageDigest.getInstance(PASSWORD_GENERATOR_ALGORITHM);
            byte[] seed = new byte[16];
            new SecureRandom().nextBytes(seed);
            digest.update(seed);
            byte[] mdbytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : mdbytes) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
                // 0x0a becomes 0x10a, then "10a", then "0a".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }

            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void requestFocus(View control) {
        if (control != null) {
            // Focusability in touch mode is set first because in touch mode requestFocus fails on
            // a view that lacks it, and the soft keyboard would then have no focused view.
            control.setFocusableInTouchMode(true);
            control.requestFocus();

            InputMethodManager manager = (InputMethodManager) control.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(control, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hiding goes through the view's window token, so the view must be attached to a window for
     * the keyboard to close.
     */
    public static void hideSoftKeyboardFrom(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Network and HTTP failures map to fixed English texts, and conversion failures pass through
     * the exception's own message. Any other kind returns its enum name, such as "UNEXPECTED".
     */
    public static String getErrorMessage(RetrofitError error) {
        String errorMessage;
        switch (error.getKind()) {
            case NETWORK:
                errorMessage = "Cannot connect to server";
                break;

            case CONVERSION:
                errorMessage = error.getMessage();
                break;

            case HTTP:
                errorMessage = "Server doesn't response";
                break;

            case UNEXPECTED:
                errorMessage = error.getKind().name();
                break;

            default:
                errorMessage = error.getKind().name();
                break;
        }

        return errorMessage;
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b"; null or empty input gives
     * an empty array rather than one empty element.
     */
    public static String[] stringToArray(String string) {
        if (string != null && !string.isEmpty())
            return string.split(",");
        else
            return new String[0];
    }

    /**
     * Joins trimmed, non-null elements with commas. The separator is added only once the builder
     * holds text, so elements that trim to nothing before the first real value add no comma: {" ",
     * "a"} gives "a".
     */
    public static String arrayToString(String[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String a : array) {
            if (!stringBuilder.toString().isEmpty())
                stringBuilder.append(',');
            stringBuilder.append(a.trim());
        }
        return stringBuilder.toString();
    }

    /**
     * Same joining rules as the array overload, applied to a list.
     */
    public static String arrayToString(List<String> array) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String a : array) {
            if (!stringBuilder.toString().isEmpty())
                stringBuilder.append(',');
            stringBuilder.append(a.trim());
        }
        return stringBuilder.toString();
    }

    /**
     * Parses "latitude,longitude". A missing or unparsable part leaves that coordinate at 0 but
     * keeps any part already parsed, so "25.2" logs the index error and gives (25.2, 0). Null or
     * empty input gives (0, 0).
     */
    public static LatLng getLocation(String string) {
        LatLng result;
        if (string != null && !string.isEmpty()) {
            String[] gps = string.split(",");
            double latitude = 0;
            double longitude = 0;

            try {
                latitude = Double.valueOf(gps[0]);
                longitude = Double.valueOf(gps[1]);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error parsing location " + string + " : " + e.getMessage());
            }

            result =  new LatLng(latitude, longitude);
        } else {
            result = new LatLng(0, 0);
        }

        return result;
    }

    /**
     * Unlike getLocation, null or empty input yields null, so callers can tell "no location" apart
     * from (0, 0).
     */
    public static LatLng getNullableLocation(String string) {
        return (string != null && !string.isEmpty()) ? getLocation(string) : null;
    }

    /**
     * Formats with DEFAULT_LOCALE from the implemented constants interface, so digits and
     * separators do not follow the device's locale.
     */
    public static String format(@NonNull String format, @Nullable Object... args) {
        return String.format(DEFAULT_LOCALE, format, args);
    }

    public static void downloadImageAsync(String path, ImageView imageView) {
        if (path != null && !path.isEmpty() && imageView != null)
            Picasso.with(context).load(Uri.parse(path)).into(imageView);
    }

    public static void downloadImageAsync(String path, int placeHolder, ImageView imageView) {
        if (path != null && !path.isEmpty() && imageView != null) {
            Picasso.with(context).load(Uri.parse(path)).placeholder(placeHolder).into(imageView);
        }
    }

    /**
     * The path is parsed only while no user URI is cached; after that, other paths are ignored
     * until invalidateUserImageCache runs. A null path with nothing cached passes a null URI to
     * Picasso.
     */
    public static void downloadUserImage(String path, ImageView imageView) {
        if (imageView != null && context != null) {
            if (userImageUri == null && path != null)
                userImageUri = Uri.parse(path);
            Picasso.with(context).load(userImageUri).into(imageView);
        }
    }

    public static void downloadCarImage(String path, ImageView imageView) {
        if (imageView != null && context != null) {
            // All three car overloads share carImageUri: the first non-null path wins until
            // invalidateCarImageCache clears it.
            if (carImageUri == null && path != null)
                carImageUri = Uri.parse(path);
            Picasso.with(context).load(carImageUri).into(imageView);
        }
    }

    public static void downloadCarImage(String path, int placeHolder, ImageView imageView) {
        if (imageView != null) {
            if (carImageUri == null && path != null)
                carImageUri = Uri.parse(path);
            Picasso.with(context).load(carImageUri).placeholder(placeHolder).into(imageView);
        }
    }

    public static void downloadCarImage(String path, Drawable placeHolder, ImageView imageView) {
        if (imageView != null) {
            if (carImageUri == null && path != null)
                carImageUri = Uri.parse(path);
            Picasso.with(context).load(carImageUri).placeholder(placeHolder).into(imageView);
        }
    }

    /**
     * Evicts the remembered URI from Picasso's cache and clears the field, so the next
     * downloadUserImage call parses whatever path it is given.
     */
    public static void invalidateUserImageCache() {
        if (userImageUri != null) {
            Log.d("Picasso", "Invalidating user image : " +userImageUri.getPath());
            Picasso.with(context).invalidate(userImageUri);
            userImageUri = null;
        }
    }

    /**
     * Same as the user variant, but for the shared car URI.
     */
    public static void invalidateCarImageCache() {
        if (carImageUri != null) {
            Log.d("Picasso", "Invalidating car image : " +carImageUri.getPath());
            Picasso.with(context).invalidate(carImageUri);
            carImageUri = null;
        }
    }

    /**
     * Reports through the callback: true with the bitmap on load, or false with "Error" on
     * failure. A null or empty path returns without ever calling the callback.
     */
    public static void downloadImageAsync(final String path, final TypedCallback<Bitmap> callback) {
        if (path != null && !path.isEmpty()) {
            Picasso.with(context).load(Uri.parse(path)).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    callback.onRequestComplete(true, bitmap, null);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    callback.onRequestComplete(false, null, "Error");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * Returns an array of the same length; null entries stay null, and the others are scaled by
     * resizeDrawable.
     */
    public static Drawable[] resizeDrawables(@NonNull Context context, @NonNull Drawable[] source, float maxHeight) {
        Drawable[] resizedDrawables = new Drawable[source.length];
        for (int i = 0; i < source.length; i++) {
            if (source[i] != null)
                resizedDrawables[i] = resizeDrawable(context, source[i], maxHeight);
        }
        return resizedDrawables;
    }

    /**
     * The source must be a BitmapDrawable. The height becomes exactly maxHeight and the width
     * scales in proportion, so small images are enlarged too: 200x100 with maxHeight 50 scales
     * both axes by 0.5, giving 100x50.
     */
    public static Drawable resizeDrawable(@NonNull Context context, @NonNull Drawable source, float maxHeight) {
        Bitmap bitmapOrg = ((BitmapDrawable)source).getBitmap();
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        float newHeight = maxHeight;
        float newWidth = width * newHeight / height;
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(context.getResources(), resizedBitmap);
    }

    /**
     * Resolves the drawable and converts the dimension resource to whole pixels before delegating;
     * a null drawable returns null.
     */
    public static Drawable resizeDrawable(@NonNull Context context, int sourceResource, int maxHeightResource) {
        Drawable source = context.getResources().getDrawable(sourceResource);
        float maxHeight = context.getResources().getDimensionPixelSize(maxHeightResource);
        return (source == null)? null : resizeDrawable(context, source, maxHeight);
    }

    /**
     * Null gives null; any drawable that is not a BitmapDrawable fails the cast.
     */
    public static Bitmap drawableToBitmap(Drawable source) {
        return (source == null)? null: ((BitmapDrawable)source).getBitmap();
    }

    /**
     * Returns the index of the first match, or -1 when the value is absent.
     */
    public static int getIndexInArray(int[] array, int find) {
        for (int i = 0; i < array.length; i++)
            if (array[i] == find)
                return i;
        return -1;
    }

    /**
     * True when any stored booking has the same date and type but a different id. Null entries in
     * storage are skipped, and the argument's type must be non-null because equals is called on
     * it.
     */
    public static boolean hasOtherBookingsWithSameRide(BookingInfo bookingInfo) {
        boolean result = false;
        DataStorage ds = DataStorage.getInstance();

        if (ds.getBookings() != null) {
            if (!ds.getBookings().isEmpty()) {
                for (BookingInfo booking : ds.getBookings()) {
                    if (booking != null) {
                        if (booking.getDate() == bookingInfo.getDate() && booking.getId() != bookingInfo.getId() && bookingInfo.getType().equals(booking.getType())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Location.distanceBetween writes the distance in meters into result[0].
     */
    public static float distanceBetween(LatLng start, LatLng end) {
        float[] result = new float[1];
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, result);
        CPALog.d("CPAUtils", "Distance between " + start + " and " + end + " is " + result[0]);
        return result[0];
    }

    /**
     * A single calendar is stepped back one day for yesterday and forward two days for tomorrow.
     * Matching dates get a localized word, and any other date is formatted as weekday, month name
     * and day. Needs initialize for the string resources.
     */
    public static String getDateLabel(int date) {
        Calendar c = Calendar.getInstance();
        int _today = DateTimeFormatter.getIntDate(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_YEAR, -1);
        int _yesterday = DateTimeFormatter.getIntDate(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_YEAR, 2);
        int _tomorrow = DateTimeFormatter.getIntDate(c.getTimeInMillis());

        return (date == _yesterday)? context.getString(R.string.yesterday_title) : (date == _today)? context.getString(R.string.today_title) : (date == _tomorrow)? context.getString(R.string.tomorrow_title) : DateTimeFormatter.format("EEEE MMMM d", DateTimeFormatter.getMillis(date));
    }

    /**
     * Failures, including an IOException from getCanonicalPath, are logged and swallowed, so the
     * caller gets no signal that deletion failed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            CPALog.d(LOG_TAG, "Deleating cache from : " + dir.getCanonicalPath());
            deleteDir(dir);
        } catch (Exception ex) {
            CPALog.d(LOG_TAG, "Cannot clear cache : " + ex.getMessage());
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a directory that isn't empty. The first
     * child that fails stops the walk and returns false, leaving the remaining entries in place. A
     * null or nonexistent path returns false.
     */
    static boolean deleteDir(File dir) {
        boolean result = false;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }

            result = dir.delete();
        } else if (dir != null && dir.isFile()) {
            result = dir.delete();
        }

        return result;
    }

}
