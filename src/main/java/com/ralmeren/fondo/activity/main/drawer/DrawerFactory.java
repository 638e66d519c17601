/*
 * Builds the navigation drawer from the header, the fixed items and a click listener bound to the
 * pager, fragment manager and tabs.
 */
package com.ralmeren.fondo.activity.main.drawer;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.listener.DrawerListener;
import com.ralmeren.fondo.storage.AppPreferences;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

public final class DrawerFactory {
    public static Drawer createDrawer(Activity activity,
                                  Toolbar toolbar,
                                  ViewPager pager,
                                  FragmentManager fragmentManager,
                                  TabLayout tabLayout) {
        DrawerBuilder builder = new DrawerBuilder().withActivity(activity)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withSliderBackgroundColorRes(R.color.colorPrimary)
                .withOnDrawerListener(new DrawerListener())
                .withAccountHeader(HeaderFactory.createHeader(activity))
                .withTranslucentStatusBar(true)
                .addDrawerItems(DrawerItems.createDrawerItems())
                .withOnDrawerItemClickListener(new DrawerItemClickListener(pager, fragmentManager, tabLayout))
                .withStickyFooterDivider(true);
        // The purchase footer is added only for non-premium users. MainActivity removes it when
        // premium is enabled later, so the footer comes back only when the drawer is rebuilt.
        if (!AppPreferences.getInstance(activity).isPremium()) {
            builder.withStickyFooter(R.layout.nav_footer_main);
        }
        return builder.build();
    }
}
