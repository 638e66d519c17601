/*
 * Adds no behaviour over GridLayoutManager; spanCount is the number of columns.
 */
package com.ralmeren.fondo.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The wallpaper lists' grid.
 */
public final class GridLayoutManagerWrapper extends GridLayoutManager {

    public GridLayoutManagerWrapper(Context context, int spanCount) {
        super(context, spanCount);
    }
}
