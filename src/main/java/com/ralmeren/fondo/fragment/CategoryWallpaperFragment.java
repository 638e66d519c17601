/*
 * Shows the wallpapers of one category in a two-column grid, and puts a purchase prompt in front
 * of them when the category is locked and the user isn't premium. setupList reads the category
 * from the "CATEGORY_KEY" argument and sets the adapter's lock flag. onActivityCreated, the retry
 * button, swipe refresh and onCategorySelected each call loadWallpapers, whose reply comes back
 * through onResponse or onError with the tag "getAllWallpaperList". The category field is read by
 * loading, the title and item taps, so setupList or onCategorySelected must set it before any of
 * those run. refreshAdapter lifts the lock on every item.
 */
package com.ralmeren.fondo.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.adapter.WallpaperAdapter;
import com.ralmeren.fondo.model.Category;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.model.WallpapersResponse;
import com.ralmeren.fondo.network.ApiUrls;
import com.ralmeren.fondo.network.RequestManager;
import com.ralmeren.fondo.callback.ResultListener;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.widgets.GridLayoutManagerWrapper;
import com.ralmeren.fondo.widgets.LinearLayoutManagerWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public final class CategoryWallpaperFragment extends BaseListFragment
        implements View.OnClickListener, ResultListener {

    /**
     * getInstance creates this shared instance lazily and nothing here resets it, so every later
     * call returns the same fragment with whatever category it currently holds.
     */
    private static CategoryWallpaperFragment instance;
    private Category category;

    public CategoryWallpaperFragment() {
    }

    public static CategoryWallpaperFragment getInstance() {
        if (instance == null) {
            instance = new CategoryWallpaperFragment();
        }
        return instance;
    }

    /**
     * Posts an empty JSON body to the current category's URL. progress is true for the first load
     * and for retry, and false for swipe refresh, where the refresh indicator is already showing.
     * The error view is hidden first so a retry starts without it. onResponse or onError later
     * turns both indicators off.
     */
    private void loadWallpapers(boolean progress) {
        if (progress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setErrorVisible(false);
        JSONObject jsonRequest = new JSONObject();
        RequestManager.getInstance(getActivity())
                .requestJson(jsonRequest, ApiUrls.getInstance().getCategoryUrl(category.getId()),
                        0, this, "getAllWallpaperList");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setEmptyStateVisible(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu.clear removes every item, including any added by the super call, so this page shows
        // no menu entries.
        menu.clear();
    }


    /**
     * Switches the fragment to another category without recreating it. The lock flag is recomputed
     * and the old items are cleared before the request, so they don't stay on screen under the new
     * title while the load runs with the progress bar.
     */
    public void onCategorySelected(final Category category) {
        this.category = category;
        // The adapter is locked only when the user isn't premium and the category is locked. A
        // premium user always gets false: a locked category with isPremium true gives
        // setLocked(false).
        adapter.setLocked(!AppPreferences.getInstance(getActivity()).isPremium()?category.isLocked():false);
        adapter.clearWallpapers();
        getActivity().setTitle(category.getName().toUpperCase());
        loadWallpapers(true);
    }


    @Override
    public void onItemSelected(final Wallpaper wallpaper, final int position) {
        // When a non-premium user taps an item of a locked category, a purchase dialog opens
        // instead of the normal selection. In every other case the base handling runs.
        if (category.isLocked() && !
                AppPreferences.getInstance(getContext()).isPremium()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.purchase_alert_title)
                    .content(R.string.purchase_alert_message)
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.primary))
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .positiveText(R.string.purchase)
                    .negativeText(R.string.okay)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Only the positive button starts a purchase, through the host
                            // activity's presenter, so this path needs the fragment to be attached
                            // to a MainActivity. The negative button only closes the dialog.
                            if ("POSITIVE".equalsIgnoreCase(which.toString())) {
                                ((MainActivity) getActivity()).presenter.purchase();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    })
                    .show();
        } else {
            super.onItemSelected(wallpaper, position);
        }
    }

    @Override
    public void onItemAction(final Wallpaper wallpaper, final AppCompatImageButton holder,
                             final int position) {
        // Applies the same lock check and purchase dialog as onItemSelected to the item's action
        // button.
        if (category.isLocked() && !
                AppPreferences.getInstance(getContext()).isPremium()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.purchase_alert_title)
                    .content(R.string.purchase_alert_message)
                    .positiveText(R.string.purchase)
                    .negativeText(R.string.okay)
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.primary))
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if ("POSITIVE".equalsIgnoreCase(which.toString())) {
                                ((MainActivity) getActivity()).presenter.purchase();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    })
                    .show();
        } else {
            super.onItemAction(wallpaper, holder, position);
        }
    }

    @Override
    public void onError(String message) {
        // The finally block stops both the swipe indicator and the progress bar even if clearing
        // the list throws, so neither keeps spinning after a failed request.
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
            // Only replies with the wallpaper-list tag are parsed. Replies with other tags still
            // reach finally, which stops the indicators.
            if ("getAllWallpaperList".equalsIgnoreCase(tag)) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                // Only fields that carry Gson's @Expose annotation are read from the reply.
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                final Gson gson = gsonBuilder.create();
                WallpapersResponse wallpapersResponse = gson.fromJson(response.toString(),
                        WallpapersResponse.class);
                // The items are shown before the size check, so an empty reply ends with an empty
                // grid and the no-wallpaper message.
                showWallpapers(gridLayoutManager, false, wallpapersResponse.getWallpapers());
                if (wallpapersResponse.getWallpapers().size() == 0) {
                    emptyStateView.setMessage(R.string.message_no_wallpaper_found);
                    setErrorVisible(true);
                }
            }
        } catch (Exception e) {
            // A parse failure, including a reply without a wallpaper list, shows the same
            // no-wallpaper message as an empty reply.
            e.printStackTrace();
            emptyStateView.setMessage(R.string.message_no_wallpaper_found);
            setErrorVisible(true);
        } finally {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void setupList() {
        // The fragment must have a Category parcelable under "CATEGORY_KEY" in its arguments
        // before setupList runs.
        category = (Category) getArguments().getParcelable("CATEGORY_KEY");
        if (category.isLocked() && !AppPreferences.getInstance(getActivity()).isPremium()) {
            // For a locked category and a non-premium user, the adapter is built here with true as
            // its third argument, before super.setupList runs.
            adapter = new WallpaperAdapter(getContext(), this, true);
        }
        super.setupList();
        gridLayoutManager = new GridLayoutManagerWrapper(getActivity(), 2);
        linearLayoutManager = new LinearLayoutManagerWrapper(getActivity());
        // Same rule as in onCategorySelected: locked only for a non-premium user viewing a locked
        // category.
        adapter.setLocked(!AppPreferences.getInstance(getActivity()).isPremium()?category.isLocked():false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The activity title is set again from the current category on every resume, so category
        // must already be set by then.
        getActivity().setTitle(category.getName().toUpperCase());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The empty state's action button is routed to onClick, which retries the load.
        emptyStateView.setActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStateAction:
                loadWallpapers(true);
                break;
        }
    }

    /**
     * Unlocks every item, whatever the category or premium state, and redraws the whole list.
     */
    public void refreshAdapter() {
        adapter.setLocked(false);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is requested here, once setupList has bound the views and the category.
        loadWallpapers(true);
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reloads without the progress bar, because the refresh indicator already
        // shows progress.
        loadWallpapers(false);
    }


}
