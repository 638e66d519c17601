package com.ralmeren.fondo.activity.main.drawer;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.n;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.listener.DrawerListener;
import com.ralmeren.fondo.storage.AppPreferences;
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d_2;

public final class DrawerFactory {
    /**
     * pager and tabLayout must be non-null, because DrawerItemClickListener uses them on every
     * tap.
     */
    public static c_2 createDrawer(Activity activity,
                                  Toolbar toolbar,
                                  ViewPager pager,
                                  n fragmentManager,
                                  TabLayout tabLayout) {
        d_2 builder = new d_2().a(activity)
                .a(toolbar)
                .b(true)
                .b(R.color.colorPrimary)
                .a(new DrawerListener())
                .a(HeaderFactory.createHeader(activity))
                .a(true)
                .a(DrawerItems.createDrawerItems())
                .a(new DrawerItemClickListener(pager, fragmentManager, tabLayout))
                .c(true);
        // The footer layout is added only for non-premium users. Premium status is read once, when
        // the drawer is built.
        if (!AppPreferences.getInstance(activity).isPremium()) {
            builder.c(R.layout.nav_footer_main);
        }
        return builder.e();
    }
}
