/*
 * Stand-in for SquareCamera's com.desmond.squarecamera.CameraActivity (not served; a camera is a
 * device): "takes" a square picture by drawing one (a coloured background, a circle and the time
 * it was taken), saves it as a JPEG in the cache dir and returns its file Uri as the result's
 * data, which PictureSelector reads.
 */
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraActivity extends Activity {
    private static final int SIZE = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date now = new Date();
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // The "type" extra the app passes picks the colour, so pictures for different uses differ.
        int type = getIntent().getIntExtra("type", 0);
        canvas.drawColor(Color.HSVToColor(new float[] {(200 + 60 * type) % 360, 0.5f, 0.8f}));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 4f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(SIZE / 16f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now), SIZE / 2f, SIZE / 2f, paint);

        File file = new File(getCacheDir(), "camera_" + now.getTime() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
