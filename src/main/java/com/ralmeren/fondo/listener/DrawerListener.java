/*
 * Drawer listener whose open, close and slide handlers all do nothing, so the drawer can be given
 * a listener that reacts to none of its events.
 */
package com.ralmeren.fondo.listener;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

/**
 * The drawer's open, close and slide events. The main screen needs none of them yet.
 */
public final class DrawerListener implements Drawer.OnDrawerListener {

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
}
