/*
 * Pads every item of a RecyclerView by one fixed pixel amount on all four sides, so two
 * neighbouring items end up twice that amount apart.
 */
package com.ralmeren.fondo.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space, in pixels, around every item of a list.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacingItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // The same rectangle is set for every position, so the view, parent and state arguments
        // never change the result.
        outRect.set(space, space, space, space);
    }
}
