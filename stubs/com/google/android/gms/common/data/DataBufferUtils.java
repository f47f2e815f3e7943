/*
 * Stand-in for Google Play services' com.google.android.gms.common.data.DataBufferUtils: copies a
 * buffer's items into a list and releases the buffer.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    /**
     * Items are added as they are; the library freezes each one before closing.
     */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < buffer.getCount(); i++) {
            list.add(buffer.get(i));
        }
        buffer.release();
        return list;
    }
}
