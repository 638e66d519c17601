/*
 * Shared base for the wallpaper list screens: it binds a refreshable RecyclerView with an
 * empty-state view, fills it through showWallpapers, and handles taps on wallpapers and on their
 * favourite buttons. bindViews must run before setupList, because setupList uses the swipe layout
 * and list bound there. Tapping a row records its position and opens WallpaperActivity for a
 * result; onActivityResult then copies the returned download count into that row. The list and
 * grid menu items swap the layout manager. FavoritesFragment, RecentWallpaperFragment and
 * PopularWallpaperFragment get special handling through instanceof checks in showWallpapers and
 * onItemAction.
 */
package com.ralmeren.fondo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatImageButton;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.wallpaper.WallpaperActivity;
import com.ralmeren.fondo.activity.wallpaper.WallpaperItemListener;
import com.ralmeren.fondo.adapter.WallpaperAdapter;
import com.ralmeren.fondo.storage.DatabaseManager;
import com.ralmeren.fondo.storage.DatabaseManager.DatabaseHelper;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.util.Utils;
import com.ralmeren.fondo.widgets.GridLayoutManagerWrapper;
import com.ralmeren.fondo.widgets.ImagePauseScrollListener;
import com.ralmeren.fondo.widgets.LinearLayoutManagerWrapper;
import com.ralmeren.fondo.widgets.SpacingItemDecoration;

import java.util.List;

abstract class BaseListFragment extends BaseFragment
         implements SwipeRefreshLayout.OnRefreshListener, WallpaperItemListener {

    /**
     * Request code for WallpaperActivity; the switch in onActivityResult tests the same value as
     * the literal 13530, so the two must change together.
     */
    protected final int requestCode = 13530;
    /**
     * Column count for the grid layout manager that showWallpapers creates when the list has none.
     */
    protected final int spanCount = 2;
    protected int defaultColumns = 5;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected WallpaperAdapter adapter;
    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected EmptyStateView emptyStateView;
    /**
     * Despite its name, this holds whichever of the list and grid menu items is currently active;
     * onOptionsItemSelected reassigns it on every switch.
     */
    protected MenuItem gridMenuItem;
    LinearLayoutManagerWrapper linearLayoutManager;
    GridLayoutManagerWrapper gridLayoutManager;
    /**
     * Adapter position of the wallpaper opened in WallpaperActivity, or -1 when no result is
     * pending.
     */
    int selectedPosition = -1;
    /**
     * The list last handed to the adapter, kept so showWallpapers can compare a new load against
     * it and onActivityResult can update a row in place.
     */
    private List<Wallpaper> items;

    private void configureRecycler() {
        // Drops every registered scroll listener and leaves a single one wrapped around the shared
        // ImageLoader.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new ImagePauseScrollListener(ImageLoader.getInstance(), false, false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 13530:
                // Acts only when a row was opened from this list; the size check guards against
                // the list having shrunk meanwhile, such as position 12 after a reload to 10
                // items.
                if (selectedPosition != -1) {
                    try {
                        if (items.size() > selectedPosition) {
                            Wallpaper walliTem = data.getParcelableExtra("WALLPAPER_KEY");
                            // Only the download count is copied from the returned wallpaper, and
                            // notifyItemChanged redraws just that position.
                            items.get(selectedPosition).setDownloadCount(walliTem.getDownloadCount());
                            adapter.notifyItemChanged(selectedPosition);
                        }

                        // Cleared even when the size check fails, so a stale position is not
                        // reused by a later result.
                        selectedPosition = -1;
                    } catch (IndexOutOfBoundsException obE) {
                        obE.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    protected void showWallpapers(RecyclerView.LayoutManager layoutManager,
             boolean isImages, List<Wallpaper> items) {

        // Every screen except favourites ignores an empty load and keeps what it already shows;
        // favourites may show an empty list.
        if (!(this instanceof FavoritesFragment)) {
            //if items length is 0 do nothing.
            if (items.size() == 0) {
                return;
            }
        }

        recyclerView.setLayoutManager(layoutManager);
        //don't refresh Recent & Popular wallpaper list. if the data is same
        if (!(this instanceof RecentWallpaperFragment) && !(this instanceof PopularWallpaperFragment)
              || adapter.getItemCount() <= 0 || adapter.getItemCount() != items.size()
              || !sameWallpapers(this.items, items) || recyclerView.getAdapter() == null) {
            this.items = items;
            adapter.setHighlightFirst(isImages);
            adapter.setWallpapers(items);

            // A null layoutManager argument leaves the list without one; a two-column grid is then
            // created and stored so the grid menu item can restore it.
            if (recyclerView.getLayoutManager() == null) {
                gridLayoutManager = new GridLayoutManagerWrapper(getContext(), spanCount);
                recyclerView.setLayoutManager(gridLayoutManager);
            }

            recyclerView.setAdapter(adapter);
        } else {
            try {
                Utils.showSnackbar(rootView,
                         getString(R.string.latest_wallpaper_message), false,
                            ContextCompat.getColor(getActivity(),
                                     R.color.wallpaper_detail_text_color),
                            ContextCompat.getColor(getActivity(), R.color.primary));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when both lists hold the same wallpapers, by id, in the same order; ad slots match ad
     * slots.
     */
    private static boolean sameWallpapers(List<?> shown, List<?> loaded) {
        if (shown.size() != loaded.size()) {
            return false;
        }
        for (int i = 0; i < shown.size(); i++) {
            Object old = shown.get(i);
            Object now = loaded.get(i);
            // Fails when one side is a Wallpaper and the other is not, or when both are Wallpapers
            // with different ids; two non-Wallpaper entries count as a match.
            if (old instanceof Wallpaper != now instanceof Wallpaper || old instanceof Wallpaper
                    && !((Wallpaper) old).getWallpaperId().equals(((Wallpaper) now).getWallpaperId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.list, menu);
        gridMenuItem = menu.findItem(R.id.action_grid);
    }

    @Override
    public void onItemSelected(Wallpaper walliTem, int position) {
            final Intent intent = new Intent(getActivity(), WallpaperActivity.class);
            intent.putExtra("WALLPAPER_KEY", walliTem);
            selectedPosition = position;
            startActivityForResult(intent, requestCode);

    }

    @Override
    public void onItemAction(Wallpaper walliTem, final AppCompatImageButton imageView, int position) {
        // Locks on the fragment so the exists check and the following delete or save are not
        // interleaved with another toggle on the same fragment.
        synchronized (this) {
            DatabaseHelper helper = DatabaseManager.getInstance(getActivity()).getHelper();

            // Toggles the favourite: a stored wallpaper is deleted and gets the fav_1 icon, an
            // unstored one is saved and gets fav_2; outside the favourites screen the
            // FavoritesFragment singleton is updated to match.
            if (helper.existsWallpaper(walliTem.getWallpaperId())) {
                helper.deleteWallpaper(walliTem.getWallpaperId());
                imageView.setImageResource(R.drawable.fav_1);

                // this is not favorites, let's remove this wallpaper
                if (!(this instanceof FavoritesFragment))
                    FavoritesFragment.getInstance().removeFavorite(walliTem);

            } else {
                helper.saveWallpaper(walliTem);
                imageView.setImageResource(R.drawable.fav_2);
                //this is not Favorite, let's add this wallpaper
                if (!(this instanceof FavoritesFragment))
                    FavoritesFragment.getInstance().addFavorite(walliTem);
            }
        }
    }

    protected void setErrorVisible(boolean visible) {
        if (visible) {
            emptyStateView.show();
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyStateView.hide();
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // Tapping the item that is already active returns false and changes nothing.
        if (item.equals(gridMenuItem)) {
            return false;
        }

        // A switch marks the chosen item selected, resets the icon of the previously active item,
        // then records the chosen item as active.
        if (itemId == R.id.action_list) {
            recyclerView.setLayoutManager(linearLayoutManager);
            item.setIcon(R.drawable.ic_listview_selected);

            if (gridMenuItem != null) {
                gridMenuItem.setIcon(R.drawable.ic_gridview);
            }

            gridMenuItem = item;
            return true;
        }

        if (itemId == R.id.action_grid) {
            recyclerView.setLayoutManager(gridLayoutManager);
            item.setIcon(R.drawable.ic_gridview_selected);

            if (gridMenuItem != null) {
                gridMenuItem.setIcon(R.drawable.ic_listview);
            }

            gridMenuItem = item;
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupList() {
        super.setupList();

        // The adapter is created once and reused when the view is rebuilt.
        if (adapter == null)
            adapter = new WallpaperAdapter(getContext(), this);

        int space = getResources().getDimensionPixelSize(R.dimen.item_list_wallpaper_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space));
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Lets the pull-to-refresh gesture start only when the list cannot scroll further up, that
        // is when it sits at its top.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return recyclerView.canScrollVertically(-1);
            }
        });
    }

    public WallpaperAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void bindViews() {
        super.bindViews();

        progressBar = (ProgressBar) findViewById(R.id.pBLoading);
        recyclerView = (RecyclerView) findViewById(R.id.rvMessages);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.accent,
             R.color.colorPrimaryDark, R.color.accent, R.color.colorPrimaryLight);
        swipeRefreshLayout.setProgressViewOffset(true, 10, 100);


        // Defaults to the generic load-failure message and a retry label; subclasses may replace
        // these in setupList.
        emptyStateView = new EmptyStateView((RelativeLayout) findViewById(R.id.rLNoState));
        emptyStateView.setImage(R.drawable.ic_sad_msg);
        emptyStateView.setMessage(R.string.could_not_load_wallpapers);
        emptyStateView.setActionText(R.string.retry);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        configureRecycler();
    }
}
