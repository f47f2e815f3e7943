/*
 * Wraps the platform TimePickerDialog and works in minutes since midnight. The public constructor
 * converts both bounds, caps the maximum at 1439 and passes them to the private constructor. That
 * constructor wraps the caller's listener so the reported time is clamped again, while
 * onTimeChanged snaps the wheels back during scrolling. For example, min 08:00 and max 24:00
 * become 480 and 1439, and scrolling to 07:30 (450) sets the picker to 08:00.
 */
package com.melnoren.android.UI.Widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * 24-hour time picker that only allows times from min to max, both included. A time outside the
 * range is moved to the nearest end while the user scrolls, and the time handed to the listener
 * is always inside the range. A max of 24:00 means the end of the day (23:59).
 */
public class CPATimePickerDialog extends TimePickerDialog {

    static final int LAST_MINUTE_OF_DAY = 23 * 60 + 59;

    final int minMinutes;
    final int maxMinutes;

    /**
     * Note the argument order: the maximum comes before the minimum. If the minimum exceeds the
     * maximum, clamp returns the minimum for every time.
     */
    public CPATimePickerDialog(Context context, int hourOfDay, int minute,
                               int maxHour, int maxMinute,
                               int minHour, int minMinute,
                               final OnTimeSetListener listener) {
        this(context, hourOfDay, minute,
                toMinutes(minHour, minMinute),
                Math.min(toMinutes(maxHour, maxMinute), LAST_MINUTE_OF_DAY),
                listener);
    }

    private CPATimePickerDialog(Context context, int hourOfDay, int minute,
                                final int minMinutes, final int maxMinutes,
                                final OnTimeSetListener listener) {
        // The wrapper reads minMinutes and maxMinutes from the constructor parameters, because the
        // fields are not yet assigned while super runs.
        super(context, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    int time = clamp(toMinutes(hourOfDay, minute), minMinutes, maxMinutes);
                    listener.onTimeSet(view, time / 60, time % 60);
                }
            }
        }, hourOfDay, minute, true);
        this.minMinutes = minMinutes;
        this.maxMinutes = maxMinutes;
    }

    /**
     * Puts the picker back inside the range. Setting the picker calls this again, with a time
     * that is then in range.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        int time = toMinutes(hourOfDay, minute);
        int clamped = clamp(time, minMinutes, maxMinutes);
        if (clamped != time) {
            view.setCurrentHour(clamped / 60);
            view.setCurrentMinute(clamped % 60);
        }
    }

    static int toMinutes(int hour, int minute) {
        return hour * 60 + minute;
    }

    /**
     * Expects min <= max. With 480..1439, a time of 450 gives 480 and 1500 gives 1439.
     */
    static int clamp(int time, int min, int max) {
        return Math.max(min, Math.min(max, time));
    }
}
