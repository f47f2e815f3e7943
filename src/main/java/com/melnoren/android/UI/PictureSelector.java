/*
 * Lets an activity pick a picture from the gallery or take one with the square camera, then loads
 * it as a Bitmap turned upright by its EXIF orientation. show or showWithCameraType starts a
 * chooser for result with request code PICK_IMAGE. The host activity must then pass its
 * onActivityResult arguments to getSelectedImage. getSelectedImage loads the image and gets from
 * processOrientation a rotation matrix built from the EXIF tag of the file behind the returned
 * URI.
 */
package com.melnoren.android.UI;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.R;
import com.desmond.squarecamera.CameraActivity;

import java.io.IOException;

public class PictureSelector {
    /**
     * Request code the host activity sees in onActivityResult; getSelectedImage ignores any other
     * code.
     */
    public static final int PICK_IMAGE = 3;

    Activity activity;

    private static final String LOG_TAG = "PictureSelector";

    public PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public void show(String title) {
        Intent getIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getIntent.setType("image/*");

        Intent cameraIntent = new Intent(activity, CameraActivity.class);
        cameraIntent.setType("image/*");

        Intent chooser = Intent.createChooser(getIntent, title);
        // The pick intent is both the chooser's target and its first initial intent, and the
        // camera activity is added as a second choice.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { getIntent, cameraIntent });

        activity.startActivityForResult(chooser, PICK_IMAGE);
    }

    public void showWithCameraType(String title, int type) {
        // Unlike show, no gallery URI is given, so any app that picks by image type may answer;
        // the type extra goes only to the camera.
        Intent getIntent = new Intent(Intent.ACTION_PICK, null);
        getIntent.setType("image/*");

        Intent cameraIntent = new Intent(activity, CameraActivity.class);
        cameraIntent.setType("image/*");
        cameraIntent.putExtra("type", type);

        Intent chooser = Intent.createChooser(getIntent, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { getIntent, cameraIntent });

        activity.startActivityForResult(chooser, PICK_IMAGE);
    }

    public Bitmap getSelectedImage(int requestCode, int resultCode, Intent data) {
        Bitmap result = null;

        // Returns null when the result is for another request, was cancelled, or came back without
        // data.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri image = data.getData();

            if (image == null) {
                Toast.makeText(activity, R.string.photo_save_error_toast_message, Toast.LENGTH_LONG).show();
            } else {
                try {
                    result = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), image);

                    Matrix matrix = processOrientation(image);

                    // Applies the rotation, with filtering, to the whole bitmap.
                    // ORIENTATION_ROTATE_90 turns a 4000x3000 bitmap into a 3000x4000 one, while
                    // an identity matrix keeps the size.
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                } catch (Exception e) {
                    // A picture that was read is kept, unturned, when only its orientation is not.
                    if (result == null)
                        Toast.makeText(activity, R.string.photo_read_error_toast_message, Toast.LENGTH_LONG).show();

                    CPALog.d(LOG_TAG, e.getMessage());

                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns an identity matrix whenever the URI, cursor, row or path is missing, so the caller
     * can always apply the result. ExifInterface failures are thrown on to getSelectedImage.
     */
    Matrix processOrientation(Uri uri) throws IOException {
        CPALog.d(LOG_TAG, "Uri : " + uri);

        if (uri == null) {
            return new Matrix();
        }

        // Queries the DATA column for the file path, since the ExifInterface here is built from a
        // path, not a URI.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor == null) {
            return new Matrix();
        }

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // No row or no path column gives no path, so the cursor is always closed.
        String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;

        cursor.close();

        CPALog.d(LOG_TAG, "Picture path : " + picturePath);

        if (picturePath == null) {
            return new Matrix();
        }

        ExifInterface ei = new ExifInterface(picturePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        CPALog.d(LOG_TAG, "Image orientation : " + orientation);

        Matrix matrix = new Matrix();

        // Only the three plain rotations are handled; mirrored or other orientation values leave
        // the matrix as identity.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        return matrix;
    }
}
