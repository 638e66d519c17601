/*
 * Lists wallpaper categories from the server and opens a category's wallpapers when one is tapped.
 * setupList builds on the base list setup but attaches a CategoryAdapter with a linear layout,
 * then sends the categories request. Pull-to-refresh and the empty-state retry button send the
 * same request. onResponse and onError both stop the refresh spinner and toggle the empty-state
 * view, and getInstance hands out one lazily created instance.
 */
package com.ralmeren.fondo.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.activity.wallpaper.WallpaperActionListener;
import com.ralmeren.fondo.adapter.CategoryAdapter;
import com.ralmeren.fondo.model.Category;
import com.ralmeren.fondo.model.CategoryResponse;
import com.ralmeren.fondo.network.ApiUrls;
import com.ralmeren.fondo.network.RequestManager;
import com.ralmeren.fondo.callback.ResultListener;
import com.ralmeren.fondo.util.Utils;
import com.ralmeren.fondo.widgets.LinearLayoutManagerWrapper;
import com.ralmeren.fondo.widgets.SpacingItemDecoration;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public final class CategoryFragment extends BaseListFragment
               implements View.OnClickListener, WallpaperActionListener,
                   ResultListener {

    private static CategoryFragment instance;
    /**
     * The category adapter attached to the list; the inherited WallpaperAdapter is created by the
     * base setup but not attached here.
     */
    private CategoryAdapter adapter2;

    public static CategoryFragment getInstance() {
        if (instance == null) {
            instance = new CategoryFragment();
        }

        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setLoading(false);

        return rootView;
    }

    protected void setupRecyclerView(final RecyclerView.LayoutManager layoutManager) {
        // Looks the list up again, adds a zero-spacing decoration on top of the one the base
        // setupList added, and attaches a fresh CategoryAdapter on each call.
        recyclerView = (RecyclerView) findViewById(R.id.rvMessages);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));
        adapter2 = new CategoryAdapter(getContext(), this);
        recyclerView.setAdapter(adapter2);
    }

    @Override
    public void bindViews() {
        super.bindViews();
    }

    public void refreshList() {
        adapter2.notifyDataSetChanged();
    }

    @Override
    public void onCategoryClicked(final Category category) {
        // Assumes the host is MainActivity; the tab row is hidden and the app bar expanded before
        // the wallpapers screen appears.
        MainActivity activity = (MainActivity) getActivity();//To hide toolbar tabs
        activity.getTabLayout().setVisibility(View.GONE);
        AppBarLayout barLayout = (AppBarLayout) activity.findViewById(R.id.appbar);
        barLayout.setExpanded(true, true);

        final CategoryWallpaperFragment wallpaperFragment = CategoryWallpaperFragment.getInstance();
        category.setSelected(true);

        // A CategoryWallpaperFragment already in the activity receives the category directly.
        // Otherwise the category travels in its arguments under CATEGORY_KEY, and the fragment
        // replaces the container with a back-stack entry so Back returns to the categories.
        if (wallpaperFragment.isAdded()) {
            wallpaperFragment.onCategorySelected(category);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("CATEGORY_KEY", category);
            wallpaperFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                 .addToBackStack("")
                 .replace(R.id.container, wallpaperFragment, "")
                 .commit();
        }
    }

    @Override
    public void onLockClicked(final Category category) {
        Utils.showPurchaseDialog(getActivity(), ((MainActivity) getActivity()).presenter);
    }

    @Override
    public void setupList() {
        super.setupList();

        // Stored in the inherited field so the base list menu item can switch back to it.
        linearLayoutManager = new LinearLayoutManagerWrapper(getActivity());
        swipeRefreshLayout.setEnabled(true);
        setupRecyclerView(linearLayoutManager);
        emptyStateView.setMessage(R.string.could_not_load_categories);
        emptyStateView.setActionListener(this);

        // The spinner is shown before the request, and onResponse or onError turns it off.
        // getAllCategoriesUrl(true) asks for premium=1, method 0 is Volley's GET, and the tag lets
        // onResponse recognise the reply.
        swipeRefreshLayout.setRefreshing(true);
        RequestManager.getInstance(getActivity()).requestJson(new JSONObject(),
                    ApiUrls.getInstance().getAllCategoriesUrl(true), 0,
                    this, "getAllCategoryList");
    }

    @Override
    public void onRefresh() {
        RequestManager.getInstance(getActivity()).requestJson(new JSONObject(),
                    ApiUrls.getInstance().getAllCategoriesUrl(true), 0,
                      this, "getAllCategoryList");
    }

    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        setErrorVisible(true);
    }

    @Override
    public void onResponse(JSONObject response, String tag) {
        try {
            // The tag match ignores case; replies with any other tag only reach the finally block.
            if ("getAllCategoryList".equalsIgnoreCase(tag)) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Gson reads only fields marked with Expose; a zero-size category list shows the
                // empty-state view and any other size shows the list.
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                CategoryResponse categoryResponse = gsonBuilder.create().fromJson(response.toString(), CategoryResponse.class);
                adapter2.setCategories(categoryResponse.getCategories());

                if (categoryResponse.getCategories().size() == 0) {
                    setErrorVisible(true);
                } else if (categoryResponse.getCategories().size() > 0) {
                    setErrorVisible(false);
                }
            }
        } catch (Exception e) {
            // A parse failure or a missing categories list lands here and shows the empty-state
            // view.
            e.printStackTrace();
            setErrorVisible(true);
        } finally {
            // Runs for every response, so the spinner and progress bar always stop.
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The retry button of the empty-state view, wired in setupList, repeats the categories
            // request.
            case R.id.btnStateAction:
                swipeRefreshLayout.setRefreshing(true);
                RequestManager.getInstance(getActivity()).requestJson(new JSONObject(),
                           ApiUrls.getInstance().getAllCategoriesUrl(true), 0,
                                 this, "getAllCategoryList");
                break;
        }
    }
}
