package com.ralmeren.fondo.activity.main.tabs;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.design.widget.TabLayout;

/**
 * Tab selected/unselected listener to color the icons
 */
public final class TabColorListener implements TabLayout.OnTabSelectedListener {

    /**
     * Indicates that the tab has become selected.
     *
     * @param tab The tab that was selected
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // SRC_IN keeps the drawable's shape and replaces its colours with white. Setting a new
        // filter replaces the old one, so repeated selects do not stack tints.
        tab.getIcon().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Indicates that the tab has become unselected.
     *
     * @param tab The tab that was unselected
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Unselected tint; it must differ from the selected colour or the state is not visible.
        tab.getIcon().setColorFilter(Color.parseColor("#474747"), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Indicates that a tab has been re-selected.
     *
     * @param tab The tab that was re-selected
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // do nothing
    }
}
