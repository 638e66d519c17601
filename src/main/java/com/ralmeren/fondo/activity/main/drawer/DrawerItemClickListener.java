/*
 * Turns drawer clicks into navigation by item identifier. The fixed entries switch pager tabs,
 * open settings or information, rate the app or send feedback. Category sub-items show that
 * category's wallpapers in a fragment on the back stack and hide the tabs. The tab, pager and
 * fragment-manager references come from the activity through DrawerFactory.
 */
package com.ralmeren.fondo.activity.main.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.settings.SettingsActivity;
import com.ralmeren.fondo.fragment.CategoryWallpaperFragment;
import com.ralmeren.fondo.model.Category;
import com.ralmeren.fondo.util.SettingsLists;
import com.ralmeren.fondo.util.Utils;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

final class DrawerItemClickListener implements Drawer.OnDrawerItemClickListener {
    private TabLayout tabLayout;
    private ViewPager pager;
    private FragmentManager fragmentManager;

    DrawerItemClickListener(ViewPager pager,
                            FragmentManager fragmentManager,
                            TabLayout tabLayout) {
        this.pager = pager;
        this.fragmentManager = fragmentManager;
        this.tabLayout = tabLayout;
    }

    /**
     * The first category goes through a back-stack transaction. Later ones reuse the fragment
     * already added, so only one back-stack entry is made. MainActivity.onBackPressed relies on
     * that single entry to restore the tabs.
     */
    private void showCategory(Category category) {
        tabLayout.setVisibility(View.GONE);
        CategoryWallpaperFragment
                categoryWallpaperFragment = CategoryWallpaperFragment.getInstance();
        // When it is added, the existing fragment is updated in place. Otherwise the category is
        // passed in its arguments under "CATEGORY_KEY".
        if (categoryWallpaperFragment.isAdded()) {
            categoryWallpaperFragment.onCategorySelected(category);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("CATEGORY_KEY", category);
            categoryWallpaperFragment.setArguments(args);
            fragmentManager.beginTransaction().
                    addToBackStack("").
                    replace(R.id.container, categoryWallpaperFragment, "").
                    commit();
        }
    }

    @Override
    public boolean onItemClick(View view,
                     int position,
                     IDrawerItem iDrawerItem) {
        // identifiers match the entries built in DrawerItems; anything else is a category index
        switch ((int) iDrawerItem.getIdentifier()) {
            case 65410: // popular
                // Popping the back stack leaves any open category view before the tab is shown.
                fragmentManager.popBackStack();
                tabLayout.setVisibility(View.VISIBLE);
                pager.setCurrentItem(0);
                break;
            case 65411: // explore
                fragmentManager.popBackStack();
                tabLayout.setVisibility(View.VISIBLE);
                pager.setCurrentItem(1);
                break;
            case 65412: // favourites
                fragmentManager.popBackStack();
                tabLayout.setVisibility(View.VISIBLE);
                pager.setCurrentItem(3);
                break;
            // This entry only expands its sub-items, so it needs no action.
            case 65413: // categories
                break;
            case 65414: // rate
                Utils.openPlayStore(tabLayout.getContext());
                break;
            case 65416: // help and feedback
                Utils.sendFeedback(tabLayout.getContext());
                break;
            // SettingsActivity opens with SETTINGS_KEY true for settings and false for
            // information.
            case 65415: // settings
                Intent intentSettings = new Intent(tabLayout.getContext(), SettingsActivity.class);
                intentSettings.putExtra("SETTINGS_KEY", true);
                tabLayout.getContext().startActivity(intentSettings);
                break;
            case 65417: // information
                Intent intentCredit = new Intent(tabLayout.getContext(), SettingsActivity.class);
                intentCredit.putExtra("SETTINGS_KEY", false);
                tabLayout.getContext().startActivity(intentCredit);
                break;
            default:
                // Category identifiers are indexes into the sorted SettingsLists.wallpapers. For
                // example, identifier 2 shows the third category by name.
                showCategory(SettingsLists.wallpapers.get((int) iDrawerItem.getIdentifier()));
                break;
        }
        // Returning false leaves the drawer library to handle the click in its usual way.
        return false;
    }
}
