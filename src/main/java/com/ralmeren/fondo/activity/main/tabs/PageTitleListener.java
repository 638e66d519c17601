package com.ralmeren.fondo.activity.main.tabs;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.util.SettingsLists;

/**
 * Tab page changed listener to show category title
 */
public final class PageTitleListener implements ViewPager.OnPageChangeListener {
    /**
     * Host activity whose title follows the selected page; it is kept for as long as the listener
     * lives.
     */
    private Activity activity;

    public PageTitleListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param position - The new page index
     */
    @Override
    public void onPageSelected(int position) {
        // Indexes 0-3 must stay in step with the page order in MainPagerAdapter; any other
        // position leaves both the title and lastCategory unchanged.
        switch (position) {
            case 0:
                // lastCategory is stored before the title is set, so both always hold the same
                // text.
                SettingsLists.lastCategory = activity.getString(R.string.popular);
                activity.setTitle(SettingsLists.lastCategory);
                break;
            case 1:
                SettingsLists.lastCategory = activity.getString(R.string.explore);
                activity.setTitle(SettingsLists.lastCategory);
                break;
            case 2:
                SettingsLists.lastCategory = activity.getString(R.string.premium);
                activity.setTitle(SettingsLists.lastCategory);
                break;
            case 3:
                SettingsLists.lastCategory = activity.getString(R.string.favriote);
                activity.setTitle(SettingsLists.lastCategory);
                break;
        }
    }

    /**
     * @param position             - Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       - Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels - Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    /**
     * Called when the scroll state changes.
     *
     * @param state - The new scroll state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }
}
