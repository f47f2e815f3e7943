/*
 * Stand-in for BlurBehind's com.faradaj.blurbehind.BlurBehind (not served): execute() draws the
 * calling screen's decor view into a bitmap, shrinks it and box-blurs it, keeps it statically and
 * then calls onBlurComplete on the main thread. setBackground() makes the kept picture the window
 * background of the next screen, veiled with the filter colour at the given alpha.
 */
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BlurBehind {
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    private static BlurBehind instance;
    private static Bitmap blurred;

    private int alpha = 0;
    private int filterColor = Color.BLACK;

    private BlurBehind() {
    }

    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    /**
     * The capture, scaling and blur all run on the calling thread before this returns, unlike the
     * library, which does them in an AsyncTask; only the listener call is posted.
     */
    public void execute(Activity activity, final OnBlurCompleteListener listener) {
        View screen = activity.getWindow().getDecorView();
        int width = Math.max(1, screen.getWidth());
        int height = Math.max(1, screen.getHeight());
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        Bitmap small = Bitmap.createScaledBitmap(shot, Math.max(1, width / SCALE), Math.max(1, height / SCALE), true);
        blurred = boxBlur(small);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBlurComplete();
            }
        });
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    public void setBackground(Activity activity) {
        if (blurred == null) {
            return;
        }
        ColorDrawable veil = new ColorDrawable(filterColor);
        veil.setAlpha(alpha);
        activity.getWindow().setBackgroundDrawable(new LayerDrawable(new Drawable[] {
                new BitmapDrawable(activity.getResources(), blurred), veil}));
    }

    /** Averages each pixel with its neighbours within RADIUS, first along rows, then columns. */
    private static Bitmap boxBlur(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blurPass(pixels, w, h, 1, w);
        pixels = blurPass(pixels, w, h, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One pass along lines whose neighbouring pixels are step apart, lines being lineStep apart. */
    private static int[] blurPass(int[] in, int w, int h, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w;
        int length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
