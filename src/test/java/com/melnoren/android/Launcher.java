/*
 * Runs the app's start-up flow without a device. main hands the nested test class to JUnitCore.
 * The test builds each activity the current screen starts, and stops once three seconds pass with
 * no new one. It then reports that last screen.
 */
package com.melnoren.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnoren.android.UI.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone's launcher does, with Robolectric playing the device: opens
 * SplashActivity, follows every screen it opens, then prints the screen reached with its visible
 * texts and saves a picture of it (launcher.png, or the path in -Dlauncher.png).
 */
public class Launcher {

    /**
     * Exit status is 0 only when the single test passed, so a calling script can check the result;
     * failures are printed first.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw() render real pixels into the bitmap, which the saved
     * picture depends on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        @Test
        public void run() throws Exception {
            Activity current = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            // quietSince is reset whenever a new screen is built, so the loop ends only after
            // three seconds with no newly started activity. The empty-queue branch sleeps 100 ms
            // per poll, about thirty polls for a quiet period.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(100);
                    continue;
                }
                // The started intent names its target by class name; asSubclass throws if that
                // class is not an Activity.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                current = Robolectric.buildActivity(screen, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            System.out.println("Screen: " + current.getClass().getName());
            View root = current.getWindow().getDecorView();
            printTexts(root);
            // The decor view must already be laid out: a zero width or height makes createBitmap
            // throw.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            String path = System.getProperty("launcher.png", "launcher.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + path);
        }

        static void printTexts(View view) {
            // A hidden view ends the walk for its whole subtree, so visible children of a hidden
            // group are never printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
