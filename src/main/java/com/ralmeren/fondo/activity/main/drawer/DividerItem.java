/*
 * A drawer row drawn as a divider line that can't be clicked, enabled or reached by accessibility.
 * It has its own view type and layout, and a factory that wraps the inflated view.
 */
package com.ralmeren.fondo.activity.main.drawer;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmeren.fondo.R;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

public final class DividerItem extends AbstractDrawerItem<Object, DividerItem.DividerViewHolder> {
    @Override
    public int getType() {
        // The view type separates these rows from other drawer items in the adapter.
        return R.id.material_drawer_divider_2;
    }

    @Override
    public void bindView(DividerViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);

        // The view id comes from this item's hashCode, so each divider instance gets its own id.
        viewHolder.itemView.setId(hashCode());
        viewHolder.rootView.setClickable(false);
        viewHolder.rootView.setEnabled(false);
        // The row's minimum height is one pixel, so it shows only as a line.
        viewHolder.rootView.setMinimumHeight(1);
        ViewCompat.setImportantForAccessibility(viewHolder.rootView,
                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

        onPostBindView(this, viewHolder.itemView);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.material_drawer_item_divider_2;
    }

    @Override
    public ViewHolderFactory<DividerViewHolder> getFactory() {
        return new DividerViewHolderFactory();
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private View dividerView;

        private DividerViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.dividerView = view.findViewById(R.id.material_drawer_divider_2);
        }
    }

    public static class DividerViewHolderFactory implements ViewHolderFactory {
        @Override
        public DividerViewHolder create(View v) {
            return new DividerViewHolder(v);
        }
    }
}
