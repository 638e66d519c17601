package com.ralmeren.fondo.activity.main.drawer;

import android.app.Activity;

import com.ralmeren.fondo.R;
import com.mikepenz.materialdrawer.b_2;

final class HeaderFactory {
    /**
     * Builds the drawer header passed to DrawerFactory, using R.drawable.header.
     */
    public static com.mikepenz.materialdrawer.a_2 createHeader(Activity activity) {
        return new b_2()
                .a(activity)
                .a(true)
                .b(true)
                .c(false)
                .a(R.drawable.header)
                .a();
    }
}
