/*
 * Supplies the drawer's fixed entries. The top group holds popular, explore, favourites and an
 * expandable categories entry, which starts without sub-items and is filled once MainActivity
 * loads categories. A divider follows, then settings, rate, help and feedback, and information.
 * Each entry's identifier is the value DrawerItemClickListener switches on, so the two lists must
 * change together. Text is dark grey, and the lower entries use a mid-grey for their icons and
 * selected text.
 */
package com.ralmeren.fondo.activity.main.drawer;

import android.graphics.Color;

import com.ralmeren.fondo.R;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

final class DrawerItems {
    // identifiers 65410-65417 are handled in DrawerItemClickListener
    public static IDrawerItem[] createDrawerItems() {
        int primaryTextColor = Color.argb(255, 42, 42, 42);
        int secondaryTextColor = Color.argb(255, 119, 119, 119);

        return new IDrawerItem[]{
                new PrimaryDrawerItem().
                        withTextColor(primaryTextColor).
                        withIconColor(Color.WHITE).
                        withSelectedTextColor(Color.WHITE).
                        withName(R.string.popular).
                        withIcon(R.drawable.ic_popular_menu).
                        withIdentifier(65410L),
                new PrimaryDrawerItem().
                        withTextColor(primaryTextColor).
                        withIconColor(Color.WHITE).
                        withSelectedTextColor(Color.WHITE).
                        withName(R.string.explore).
                        withIcon(R.drawable.ic_explore_menu).
                        withIdentifier(65411L),
                new PrimaryDrawerItem().
                        withTextColor(primaryTextColor).
                        withIconColor(Color.WHITE).
                        withSelectedTextColor(Color.WHITE).
                        withName(R.string.favriote).
                        withIcon(R.drawable.ic_favorite_menu).
                        withIdentifier(65412L),
                new ExpandableDrawerItem().
                        withSelectedIconColor(secondaryTextColor).
                        withSelectedTextColor(Color.WHITE).
                        withName(R.string.drawer_item_categories).
                        withIcon(R.drawable.ic_categories).
                        withIdentifier(65413L).
                        withSelectable(false).
                        withArrowColorRes(R.color.white),
                new DividerItem(),
                new PrimaryDrawerItem().
                        withTextColor(primaryTextColor).
                        withIconColor(secondaryTextColor).
                        withSelectedTextColor(secondaryTextColor).
                        withSelectable(false).
                        withName(R.string.drawer_item_settings).
                        withIcon(R.drawable.ic_settings_menu).
                        withIdentifier(65415L),
                new PrimaryDrawerItem().
                        withTextColor(primaryTextColor).
                        withIconColor(secondaryTextColor).
                        withSelectedTextColor(secondaryTextColor).
                        withSelectable(false).
                        withName(R.string.drawer_item_rate).
                        withIcon(R.drawable.ic_rate_menu).
                        withIdentifier(65414L),
                new PrimaryDrawerItem().
                        withTextColor(primaryTextColor).
                        withIconColor(secondaryTextColor).
                        withSelectedTextColor(secondaryTextColor).
                        withSelectable(false).
                        withName(R.string.drawer_item_help_and_feedback).
                        withIcon(R.drawable.ic_help_menu).
                        withIdentifier(65416L),
                new PrimaryDrawerItem().
                        withTextColor(primaryTextColor).
                        withIconColor(secondaryTextColor).
                        withSelectedTextColor(secondaryTextColor).
                        withSelectable(false).
                        withName(R.string.drawer_item_information).
                        withIcon(R.drawable.ic_info).
                        withIdentifier(65417L)
        };
    }
}
