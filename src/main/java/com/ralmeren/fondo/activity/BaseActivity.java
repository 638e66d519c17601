/*
 * Gives every screen one fixed order of set-up steps, run from onPostCreate after the subclass's
 * onCreate has returned. Views are found and bound first, then the toolbar, adapter, data and
 * details, then listeners and values, and onSetupFinished runs last. A subclass overrides only the
 * steps it uses and can rely on every earlier step having already run.
 */
package com.ralmeren.fondo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Runs the set-up hooks of its screens once their onCreate has set the content view and returned.
 * Each hook does nothing here; a screen overrides the ones it needs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views come first because the hooks after it may use them, and a hook can depend on an
        // earlier one only because this order is fixed.
        initViews();
        bindViews();
        initFavorites();
        initToolbar();
        setupToolbar();
        initAdapter();
        initData();
        populateDetails();
        initListeners();
        setListeners();
        initValues();
        onSetupFinished();
    }

    public void initViews() {
    }

    public void bindViews() {
    }

    public void initFavorites() {
    }

    public void initToolbar() {
    }

    public void setupToolbar() {
    }

    public void initAdapter() {
    }

    public void initData() {
    }

    public void populateDetails() {
    }

    public void initListeners() {
    }

    public void setListeners() {
    }

    public void initValues() {
    }

    public void onSetupFinished() {
    }
}
