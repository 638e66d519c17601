/*
 * Supplies the main screen's ViewPager with four pages through FragmentPagerAdapter, mapping each
 * page index to a fragment from that class's static getInstance method. getCount fixes the count
 * at 4, so getItem is asked only for indexes 0 to 3.
 */
package com.ralmeren.fondo.activity.main.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralmeren.fondo.fragment.CategoryFragment;
import com.ralmeren.fondo.fragment.FavoritesFragment;
import com.ralmeren.fondo.fragment.PopularWallpaperFragment;
import com.ralmeren.fondo.fragment.RecentWallpaperFragment;

/**
 * Tab adapter to hold all category fragments
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        // Index 0 gives RecentWallpaperFragment, 1 PopularWallpaperFragment, 2 CategoryFragment
        // and 3 FavoritesFragment; any other index falls through to RecentWallpaperFragment.
        switch (position) {
            case 0:
                return RecentWallpaperFragment.getInstance();
            case 1:
                return PopularWallpaperFragment.getInstance();
            case 2:
                return CategoryFragment.getInstance();
            case 3:
                return FavoritesFragment.getInstance();
        }
        return RecentWallpaperFragment.getInstance();
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return 4;
    }
}
