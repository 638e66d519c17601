package com.ralmeren.fondo.activity.main.drawer;

import android.app.Activity;

import com.ralmeren.fondo.R;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.AccountHeader;

/**
 * Builds the compact drawer header with the header image behind it; with a single profile, the
 * profile selection list stays disabled.
 */
final class HeaderFactory {
    public static AccountHeader createHeader(Activity activity) {
        return new AccountHeaderBuilder()
                .withActivity(activity)
                .withCompactStyle(true)
                .withTranslucentStatusBar(true)
                .withSelectionListEnabledForSingleProfile(false)
                .withHeaderBackground(R.drawable.header)
                .build();
    }
}
