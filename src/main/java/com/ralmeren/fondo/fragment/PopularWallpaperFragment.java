/*
 * Loads the wallpaper list from the explore URL and shows it in a two-column grid, where the first
 * item and the ad slots span both columns. onActivityCreated, the retry button and swipe refresh
 * call loadWallpapers. onResponse copies the reply into wallpapers, sets the shared ad size once,
 * and for non-premium users hands the list to NativeAdInsertTask, which inserts ad placeholders
 * off the main thread and shows the list when it finishes. The span lookup reads that same list,
 * so it sees the inserted ads. Using an item's action also removes the wallpaper from the recent
 * fragment's adapter.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PopularWallpaperFragment extends BaseListFragment
        implements View.OnClickListener, ResultListener {

    private static PopularWallpaperFragment instance;

    /**
     * Raw list because it mixes Wallpaper items with AdManager placeholders. It stays null until
     * the first non-empty reply.
     */
    private List wallpapers;

    public PopularWallpaperFragment() {
    }

    public static PopularWallpaperFragment getInstance() {
        if (instance == null) {
            instance = new PopularWallpaperFragment();
            Bundle args = new Bundle();
            instance.setArguments(args);
        }
        return instance;
    }


    /**
     * Posts an empty JSON body to the explore URL. The progress bar shows for the first load and
     * for retry but not for swipe refresh. Both indicators are turned off in onResponse or
     * onError.
     */
    private void loadWallpapers(boolean progress) {
        if (progress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setErrorVisible(false);
        JSONObject jsonRequest = new JSONObject();
        RequestManager.getInstance(getActivity())
                .requestJson(jsonRequest, ApiUrls.getInstance().getExploreUrl(),
                        0, this, "getAllWallpaperList");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }


    @Override
    public void onItemAction(final Wallpaper wallpaper, final AppCompatImageButton holder, final int position) {
        super.onItemAction(wallpaper, holder, position);
        // getInstance creates the recent fragment if it doesn't exist yet, so this check
        // never fails. Only the adapter check can skip the removal, which keeps both lists in
        // step.
        if (RecentWallpaperFragment.getInstance() != null) {
            if (RecentWallpaperFragment.getInstance().getAdapter() != null) {
                RecentWallpaperFragment.getInstance().getAdapter().removeWallpaper(wallpaper);
            }
        }
    }


    @Override
    public void onError(String message) {
        // The finally block stops both indicators even if clearing the adapter throws.
        try {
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
                // Only fields that carry Gson's @Expose annotation are read from the reply.
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                final Gson gson = gsonBuilder.create();
                WallpapersResponse wallpapersResponse = gson.fromJson(
                        response.toString(), WallpapersResponse.class);
                // An empty reply leaves wallpapers and the grid as they were and only shows the
                // error view.
                if (wallpapersResponse.getWallpapers().size() > 0) {
                    wallpapers = new ArrayList<>(wallpapersResponse.getWallpapers());
                    // adSize is static on AdManager, so the first list to get a reply sets it for
                    // both lists, and later replies keep that size.
                    if (AdManager.adSize == null) {
                        float scale = getActivity().getResources().getDisplayMetrics().density;
                        // The recycler width in pixels, or the screen's before the recycler is
                        // measured, is converted to dp, minus 10. For example, 1080 px at density
                        // 3.0 gives 360 dp, so adWidth is 350.
                        int adWidth = (int) ((recyclerView.getWidth() > 0 ? recyclerView.getWidth()
                                : getResources().getDisplayMetrics().widthPixels) / scale) - 10;
                        int adHeight = (int) getResources().getDimension(
                                R.dimen.native_ad_view_list_height);
                        AdManager.adSize = new AdSize(adWidth, adHeight);
                    }
                    if (!AppPreferences.getInstance(getContext()).isPremium()) {
                        // execute returns at once, so the finally block hides the indicators
                        // before the list with ads is shown.
                        new NativeAdInsertTask().execute();
                    } else {
                        // Premium users get the list at once, with no ad placeholders.
                        showWallpapers(gridLayoutManager, true, wallpapers);
                    }
                } else {
                    setErrorVisible(true);
                }
            }
        } catch (Exception e) {
            // A parse failure shows the error view without logging.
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
                // Within the list, position 0 and every AdManager item take both columns. Every
                // other position takes one, including positions past the end. For example, an ad
                // at position 5 gives 2 and a wallpaper at position 3 gives 1.
                if(position < wallpapers.size() && wallpapers.size() > 0)
                    return position == 0 || wallpapers.get(position) instanceof AdManager ? 2 : 1;
                else
                    return 1;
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

    private class NativeAdInsertTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... voids) {
            // Ads go at 5, 16, 27 and so on, with ten wallpapers between them. Each insertion
            // grows the list, so 30 wallpapers get ads at 5, 16 and 27 (size 33), and 38 ends the
            // loop.
            int adIndex = 5;
            while (adIndex < wallpapers.size()) {
                wallpapers.add(adIndex, new AdManager());
                adIndex = adIndex == 5 ? 16 : adIndex + 11;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // onPostExecute runs on the main thread, so the list with ads is shown there.
            showWallpapers(gridLayoutManager, true, wallpapers);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStateAction:
                loadWallpapers(true);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadWallpapers(false);
    }

}
