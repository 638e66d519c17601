/*
 * Loads the wallpaper list from the popular URL and shows it in a two-column grid, where only the
 * ad placeholders span both columns. The constructor sets defaultColumns to 4. onActivityCreated,
 * the retry button and swipe refresh call loadWallpapers. onResponse copies the reply into
 * wallpapers and, for non-premium users, runs RecentAdInsertTask to insert ads before the list is
 * shown. Using an item's action also removes the wallpaper from the popular fragment's adapter,
 * and PopularWallpaperFragment does the same for this one, so the two lists stay in step.
 */
package com.ralmeren.fondo.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.model.AdManager;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.model.WallpapersResponse;
import com.ralmeren.fondo.network.ApiUrls;
import com.ralmeren.fondo.network.RequestManager;
import com.ralmeren.fondo.callback.ResultListener;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.widgets.GridLayoutManagerWrapper;
import com.ralmeren.fondo.widgets.LinearLayoutManagerWrapper;
import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class RecentWallpaperFragment extends BaseListFragment
        implements View.OnClickListener, ResultListener {

    private static RecentWallpaperFragment instance;

    /**
     * Raw list because it holds both Wallpaper items and AdManager placeholders. It is null until
     * the first non-empty reply.
     */
    private List wallpapers;

    public RecentWallpaperFragment() {
        // Sets the inherited defaultColumns to 4 at construction, before any lifecycle method
        // runs.
        defaultColumns = 4;
    }

    public static RecentWallpaperFragment getInstance() {
        if (instance == null) {
            instance = new RecentWallpaperFragment();
            Bundle args = new Bundle();
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * Posts an empty JSON body to the popular URL. The progress bar shows only when progress is
     * true, so a swipe refresh relies on its own indicator.
     */
    private void loadWallpapers(boolean progress) {
        if (progress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setErrorVisible(false);
        JSONObject jsonRequest = new JSONObject();
        RequestManager.getInstance(getActivity())
                .requestJson(jsonRequest, ApiUrls.getInstance().getPopularUrl(),
                        0, this, "getAllWallpaperList");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }


    @Override
    public void onItemAction(final Wallpaper wallpaper, final AppCompatImageButton holder, final int position) {
        // After the base action, the wallpaper is also removed from the popular adapter.
        // getInstance creates that fragment if needed.
        synchronized (this) {
            super.onItemAction(wallpaper, holder, position);
            if (PopularWallpaperFragment.getInstance() != null) {
                if (PopularWallpaperFragment.getInstance().getAdapter() != null) {
                    PopularWallpaperFragment.getInstance().getAdapter().removeWallpaper(wallpaper);
                }
            }
        }
    }

    @Override
    public void onError(String message) {
        try {
            // The finally block stops both indicators even if clearing the adapter throws.
            setErrorVisible(true);
            adapter.clearWallpapers();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        try {
            if ("getAllWallpaperList".equalsIgnoreCase(tag)) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                // Unlike the explore list, every field that isn't final, transient or static is
                // read, so the model's fields need no @Expose annotation here.
                gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                final Gson gson = gsonBuilder.create();
                WallpapersResponse wallpapersResponse = gson.fromJson(response.toString(),
                        WallpapersResponse.class);
                // An empty reply only shows the error view and leaves the current list and grid
                // unchanged.
                if (wallpapersResponse.getWallpapers().size() > 0) {
                    wallpapers = new ArrayList<>(wallpapersResponse.getWallpapers());
                    // The ad size is shared with the popular list, and whichever list gets a
                    // response first sets it, from the screen's width until the recycler is
                    // measured. Example: 1080 px at density 3.0 gives 360 dp, so adWidth is 350.
                    if (AdManager.adSize == null) {
                        float scale = getActivity().getResources().getDisplayMetrics().density;
                        int adWidth = (int) ((recyclerView.getWidth() > 0 ? recyclerView.getWidth()
                                : getResources().getDisplayMetrics().widthPixels) / scale) - 10;
                        int adHeight = (int) getResources().getDimension(
                                R.dimen.native_ad_view_list_height);
                        AdManager.adSize = new AdSize(adWidth, adHeight);
                    }
                    if (!AppPreferences.getInstance(getContext()).isPremium()) {
                        // The task inserts ads off the main thread and shows the list when it
                        // finishes. The indicators are already hidden by finally before that
                        // happens.
                        new RecentAdInsertTask().execute();
                    } else {
                        // Premium users see the reply at once, without ad placeholders.
                        showWallpapers(gridLayoutManager, false, wallpapers);
                    }
                } else {
                    setErrorVisible(true);
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a reply without a wallpaper list, is logged and then
            // shows the error view.
            e.printStackTrace();
            setErrorVisible(true);
        } finally {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void setupList() {
        super.setupList();
        gridLayoutManager = new GridLayoutManagerWrapper(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only AdManager entries take both columns. Position 0 takes one column like any
                // wallpaper, and so does any position past the end of the list.
                return (position < wallpapers.size() &&
                        wallpapers.get(position) instanceof AdManager ? 2 : 1);
            }
        });
        linearLayoutManager = new LinearLayoutManagerWrapper(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        emptyStateView.setActionListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadWallpapers(true);
    }

    private class RecentAdInsertTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... voids) {
            // Ads go at 4, 15, 26 and so on, with ten wallpapers between them. For 20 wallpapers
            // an ad goes at 4 (size 21), then at 15 (size 22), and 26 is not below 22, so the list
            // gets two ads.
            int adIndex = 4;
            while (adIndex < wallpapers.size()) {
                wallpapers.add(adIndex, new AdManager());
                adIndex = adIndex == 4 ? 15 : adIndex + 11;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread after the insertions and shows the list with the same false
            // argument as the premium path.
            showWallpapers(gridLayoutManager, false, wallpapers);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStateAction:
                // The empty state's action button reloads with the progress bar visible.
                loadWallpapers(true);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reloads without the progress bar.
        loadWallpapers(false);
    }

}
