/*
 * Shows the wallpapers saved as favorites in the local database, in a two-column grid with swipe
 * refresh turned off. setupList gets the database helper and then calls reloadFavorites, which
 * depends on that helper. addFavorite and removeFavorite change the adapter in place and update
 * the empty state. Using an item's action removes it from this list and from the popular and
 * recent fragments' adapters. The empty state's button moves the host MainActivity's view pager to
 * page 1.
 */
package com.ralmeren.fondo.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.storage.DatabaseManager;
import com.ralmeren.fondo.widgets.GridLayoutManagerWrapper;
import com.ralmeren.fondo.widgets.LinearLayoutManagerWrapper;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesFragment extends BaseListFragment implements View.OnClickListener {

    private static FavoritesFragment instance;

    List<Wallpaper> favorites;
    DatabaseManager.DatabaseHelper favoritesManager;
    /**
     * Time of the last accepted item action. It starts at construction time, so an action within
     * one second of creating the fragment is also ignored.
     */
    long lastClickTime = System.currentTimeMillis();

    public FavoritesFragment() {
    }

    public static FavoritesFragment getInstance() {
        if (instance == null) {
            instance = new FavoritesFragment();
            Bundle args = new Bundle();
            instance.setArguments(args);
        }
        return instance;
    }


    /**
     * The empty view is shown only when the count is zero: 0 items shows it, 3 hides it.
     */
    private void updateEmptyState(final int items) {
        setErrorVisible(items == 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setEmptyStateVisible(false);
        return rootView;
    }

    public void addFavorite(Wallpaper wallpaper) {
        // Does nothing while there is no adapter yet. The saved item is then picked up by
        // reloadFavorites.
        if (adapter != null) {
            adapter.addWallpaper(wallpaper);
            updateEmptyState(adapter.getItemCount());
        }
    }

    @Override
    public void onItemAction(final Wallpaper wallpaper,
                             final AppCompatImageButton holder, final int position) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            // Actions less than 1000 ms apart are dropped: a tap at 10,500 ms after one accepted
            // at 10,000 ms returns at once. synchronized keeps the time check and the update
            // together.
            if (now - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = now;
            // The base action runs before the row is removed. notifyItemRangeChanged then rebinds
            // the rows from position onward, whose indexes have moved down by one.
            super.onItemAction(wallpaper, holder, position);
            adapter.removeWallpaperAt(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
            if (adapter.getItemCount() == 0) {
                setErrorVisible(true);
            }
            // The removed wallpaper is also taken out of the popular and recent adapters.
            // getInstance creates those fragments if needed, so only the adapter checks can
            // skip a removal.
            if (PopularWallpaperFragment.getInstance() != null) {
                if (PopularWallpaperFragment.getInstance().getAdapter() != null) {
                    PopularWallpaperFragment.getInstance().getAdapter().removeWallpaper(wallpaper);
                }
            }
            if (RecentWallpaperFragment.getInstance() != null) {
                if (RecentWallpaperFragment.getInstance().getAdapter() != null) {
                    RecentWallpaperFragment.getInstance().getAdapter().removeWallpaper(wallpaper);
                }
            }
        }
    }


    @Override
    public void setupList() {
        super.setupList();
        favoritesManager = DatabaseManager.getInstance(getActivity()).getHelper();
        // Favorites come only from the database, so pull-to-refresh is disabled and onRefresh does
        // nothing.
        swipeRefreshLayout.setEnabled(false);
        gridLayoutManager = new GridLayoutManagerWrapper(getActivity(), 2);
        linearLayoutManager = new LinearLayoutManagerWrapper(getActivity());
        favorites = new ArrayList<>();
        reloadFavorites();
    }

    /**
     * The list is reused, cleared and refilled from the helper. favoritesManager must already be
     * set, which setupList does just before calling this. The empty state is updated before the
     * grid is shown.
     */
    public void reloadFavorites() {
        if (favorites != null) {
            favorites.clear();
        } else {
            favorites = new ArrayList<>();
        }
        favorites.addAll(favoritesManager.getAllWallpapers());
        updateEmptyState(favorites.size());
        showWallpapers(gridLayoutManager, false, favorites);
    }


    @Override
    public void bindViews() {
        super.bindViews();
        // The empty state is built here with the favorites message, image, action text and this
        // fragment as its click listener.
        emptyStateView = new EmptyStateView((RelativeLayout) findViewById(R.id.rLNoState));
        emptyStateView.setMessage(R.string.message_no_favorites);
        emptyStateView.setActionText(R.string.explore);
        emptyStateView.setImage(R.drawable.ic_favorite_msg);
        emptyStateView.setActionListener(this);
    }

    public void removeFavorite(Wallpaper wallpaper) {
        if (adapter != null) {
            adapter.deleteWallpaper(wallpaper);
            updateEmptyState(adapter.getItemCount());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStateAction:
                // A click that arrives while detached has no activity and is ignored. The page
                // changes only when the host is a MainActivity.
                if (getActivity() == null)
                    return;
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(1);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
    }
}
