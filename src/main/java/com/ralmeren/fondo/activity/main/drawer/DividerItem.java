package com.ralmeren.fondo.activity.main.drawer;

import android.support.v4.view.s;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmeren.fondo.R;
import com.mikepenz.materialdrawer.d.b_2;

import java.util.List;

/**
 * Separator row in the drawer. DrawerItems places it between the navigation entries and the
 * settings group.
 */
public final class DividerItem extends b_2<Object, DividerItem.DividerViewHolder> {
    @Override
    public int a() {
        return R.id.material_drawer_divider_2;
    }

    @Override
    public void a(DividerViewHolder viewHolder, List payloads) {
        super.a(viewHolder, payloads);
        viewHolder.a.getContext();

        viewHolder.a.setId(hashCode());
        // The row is not clickable and is disabled, so tapping the divider selects nothing. It is
        // also at least 1 pixel tall.
        viewHolder.rootView.setClickable(false);
        viewHolder.rootView.setEnabled(false);
        viewHolder.rootView.setMinimumHeight(1);
        s.a(viewHolder.rootView, 2);

        a(this, viewHolder.a);
    }

    @Override
    public int b() {
        return R.layout.material_drawer_item_divider_2;
    }

    @Override
    public com.mikepenz.a.d.c<DividerViewHolder> c() {
        return new DividerViewHolderFactory();
    }

    public static class DividerViewHolder extends RecyclerView.x {
        private View rootView;
        private View dividerView;

        private DividerViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.dividerView = view.findViewById(R.id.material_drawer_divider_2);
        }
    }

    /**
     * Creates the holder for each inflated divider row.
     */
    public static class DividerViewHolderFactory implements com.mikepenz.a.d.c {
        @Override
        public DividerViewHolder b(View v) {
            return new DividerViewHolder(v);
        }
    }
}
