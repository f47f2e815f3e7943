/*
 * Converts bitmaps to Base64 text and loads bitmaps from image files.
 */
package com.melnoren.android.API.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {

    static final int BITMAP_ENCODING_QUALITY = 100;

    /**
     * A null bitmap yields an empty string rather than null; otherwise the image is
     * JPEG-compressed at full quality, and Base64.DEFAULT wraps the output across lines.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap){
        if(bitmap == null)
            return "";
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_ENCODING_QUALITY, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(),  Base64.DEFAULT);
    }

    public static Bitmap decodeFromFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath,options);
    }
}
