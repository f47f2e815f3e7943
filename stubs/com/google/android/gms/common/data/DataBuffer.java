/*
 * Stand-in for Google Play services' com.google.android.gms.common.data.DataBuffer: a list of
 * results that is emptied by release().
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Iterable, unlike Play services' DataBuffer, so for-each loops over it won't compile.
 */
public abstract class DataBuffer<T> {
    private final List<T> items;

    protected DataBuffer(List<T> items) {
        this.items = new ArrayList<T>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void release() {
        items.clear();
    }
}
