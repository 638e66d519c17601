package com.ralmeren.fondo.activity.main.tabs;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.r;

import com.ralmeren.fondo.fragment.CategoryFragment;
import com.ralmeren.fondo.fragment.FavoritesFragment;
import com.ralmeren.fondo.fragment.PopularWallpaperFragment;
import com.ralmeren.fondo.fragment.RecentWallpaperFragment;

/**
 * Tab adapter to hold all category fragments
 */
public final class MainPagerAdapter extends r {
    public MainPagerAdapter(n fm) {
        super(fm);
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public i a(int position) {
        // This order defines the page indexes that PageTitleListener maps to titles, so the two
        // switches must change together.
        switch (position) {
            case 0:
                return RecentWallpaperFragment.configureRecycler();
            case 1:
                return PopularWallpaperFragment.configureRecycler();
            case 2:
                return CategoryFragment.configureRecycler();
            case 3:
                return FavoritesFragment.configureRecycler();
        }
        // An index outside 0-3 falls back to the first page's fragment instead of returning null.
        return RecentWallpaperFragment.configureRecycler();
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int b() {
        // Must equal the number of cases handled above.
        return 4;
    }
}
