/*
 * Adds no behaviour over LinearLayoutManager, whose default orientation is vertical.
 */
package com.ralmeren.fondo.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The lists' single column.
 */
public final class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }
}
