/*
 * Sets a RecyclerView's recycled-view pool cap, per item view type, to one shared limit. Call
 * setLimit before setupPool, because an unset limit is 0.
 */
package com.ralmeren.fondo.util;

import android.support.v7.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;

import java.util.List;

/**
 * Caps how many recycled views a list keeps for each type of item it shows.
 */
public final class ViewPoolRecycler<T> {

    private int limit;

    public ViewPoolRecycler<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public void setupPool(RecyclerView recyclerView, List<? extends T> items) {
        for (T item : items) {
            // Items that are not an IItem are skipped, and repeats of a type just set the same
            // limit again.
            if (item instanceof IItem) {
                recyclerView.getRecycledViewPool()
                        .setMaxRecycledViews(((IItem) item).getType(), limit);
            }
        }
    }
}
