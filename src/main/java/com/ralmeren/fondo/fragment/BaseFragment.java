/*
 * Base for list fragments: it turns on the options menu in onCreate, and once the view exists it
 * runs bindViews and then setupList. Subclasses must assign rootView, because findViewById,
 * setLoading and setEmptyStateVisible all look up views through it.
 */
package com.ralmeren.fondo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralmeren.fondo.R;

/**
 * Holds the root view its subclasses inflate, and binds and sets up their views once it exists.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * A subclass sets this when it inflates its layout; it stays null until then, so no lookup may
     * run earlier.
     */
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupList();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void bindViews() {
    }

    public void setupList() {
    }

    public void setLoading(boolean loading) {
        // The layout must contain pBLoading; GONE rather than INVISIBLE, so a hidden spinner takes
        // no space.
        findViewById(R.id.pBLoading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setEmptyStateVisible(boolean visible) {
        findViewById(R.id.rLNoState).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
