package com.ralmeren.fondo.activity.main.drawer;

import android.graphics.Color;

import com.ralmeren.fondo.R;
import com.mikepenz.materialdrawer.d.g;
import com.mikepenz.materialdrawer.d.j;

/**
 * Fixed list of drawer entries. Display order differs from identifier order: settings (65415)
 * comes before rate (65414). This works because clicks are matched by identifier, not position.
 */
final class DrawerItems {
    // identifiers 65410-65417 are handled in DrawerItemClickListener
    public static com.mikepenz.materialdrawer.d.a.a_2[] createDrawerItems() {
        // Opaque greys: 42 gives 0xFF2A2A2A for item text and 119 gives 0xFF777777.
        // MainActivity.onResponse uses the same pair.
        int primaryTextColor = Color.argb(255, 42, 42, 42);
        int secondaryTextColor = Color.argb(255, 119, 119, 119);

        // The categories entry sits at index 3. MainActivity.onResponse later passes an entry with
        // the same identifier 65413 together with position 4. These identifiers must stay above
        // every category index, because category items use 0 to n-1 in the same drawer.
        return new com.mikepenz.materialdrawer.d.a.a_2[]{
                new j().
                        d(primaryTextColor).
                        f(Color.WHITE).
                        e(Color.WHITE).
                        c(R.string.popular).
                        a(R.drawable.ic_popular_menu).
                        a(65410L),
                new j().
                        d(primaryTextColor).
                        f(Color.WHITE).
                        e(Color.WHITE).
                        c(R.string.explore).
                        a(R.drawable.ic_explore_menu).
                        a(65411L),
                new j().
                        d(primaryTextColor).
                        f(Color.WHITE).
                        e(Color.WHITE).
                        c(R.string.favriote).
                        a(R.drawable.ic_favorite_menu).
                        a(65412L),
                new g().
                        g(secondaryTextColor).
                        e(Color.WHITE).
                        c(R.string.drawer_item_categories).
                        a(R.drawable.ic_categories).
                        a(65413L).
                        d(false).
                        i(R.color.white),
                new DividerItem(),
                new j().
                        d(primaryTextColor).
                        f(secondaryTextColor).
                        e(secondaryTextColor).
                        d(false).
                        c(R.string.drawer_item_settings).
                        a(R.drawable.ic_settings_menu).
                        a(65415L),
                new j().
                        d(primaryTextColor).
                        f(secondaryTextColor).
                        e(secondaryTextColor).
                        d(false).
                        c(R.string.drawer_item_rate).
                        a(R.drawable.ic_rate_menu).
                        a(65414L),
                new j().
                        d(primaryTextColor).
                        f(secondaryTextColor).
                        e(secondaryTextColor).
                        d(false).
                        c(R.string.drawer_item_help_and_feedback).
                        a(R.drawable.ic_help_menu).
                        a(65416L),
                new j().
                        d(primaryTextColor).
                        f(secondaryTextColor).
                        e(secondaryTextColor).
                        d(false).
                        c(R.string.drawer_item_information).
                        a(R.drawable.ic_info).
                        a(65417L)
        };
    }
}
