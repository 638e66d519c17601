/*
 * Hosts the main screen: a four-tab ViewPager, a navigation drawer, banner and interstitial ads,
 * and the in-app purchase flow. onCreate sets the layout, creates the purchase manager and
 * requests the category list. It also finds the toolbar, tabs and ad view. onPostCreate then
 * builds the pager, tabs and drawer in that order, because setupDrawer hands viewPager and
 * tabLayout to DrawerFactory. When the category response arrives, onResponse sorts the categories
 * and stores them in SettingsLists.wallpapers. It then fills the drawer's categories entry, whose
 * sub-item identifiers are indexes into that list. Purchase callbacks switch premium state, remove
 * the drawer footer and refresh the fragments' lists.
 */
package com.ralmeren.fondo.activity.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.BaseActivity;
import com.ralmeren.fondo.activity.main.drawer.DrawerFactory;
import com.ralmeren.fondo.activity.main.tabs.MainPagerAdapter;
import com.ralmeren.fondo.activity.main.tabs.PageTitleListener;
import com.ralmeren.fondo.activity.main.tabs.TabColorListener;
import com.ralmeren.fondo.callback.ResultListener;
import com.ralmeren.fondo.fragment.CategoryFragment;
import com.ralmeren.fondo.fragment.CategoryWallpaperFragment;
import com.ralmeren.fondo.model.Category;
import com.ralmeren.fondo.model.CategoryResponse;
import com.ralmeren.fondo.network.AdUnit;
import com.ralmeren.fondo.network.ApiUrls;
import com.ralmeren.fondo.network.RequestManager;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.util.ImageLoader;
import com.ralmeren.fondo.util.InAppPurchaseManager;
import com.ralmeren.fondo.util.PurchaseListener;
import com.ralmeren.fondo.util.SettingsLists;
import com.ralmeren.fondo.util.Utils;
import com.ralmeren.fondo.util.ViewPoolRecycler;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public final class MainActivity extends BaseActivity implements View.OnClickListener,
        ResultListener, PurchaseListener {
    public static int categoryIndex = 1;
    public static int sortOrder = 1;
    /**
     * Static, so one instance is shared by every MainActivity. It is replaced by a new ad each
     * time the current one is closed.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Created in onCreate with this activity as its listener. It receives billing results through
     * onActivityResult and is passed to the purchase dialog.
     */
    public InAppPurchaseManager presenter;

    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Drawer drawer = null;
    private AdView adView;


    /**
     * Listed in tab order: index i is the icon for pager page i.
     */
    final int[] tabIcons = {
            R.drawable.ic_popular,
            R.drawable.ic_explore,
            R.drawable.ic_premium,
            R.drawable.ic_favorite
    };

    /**
     * getTabAt returns null for a tab that does not exist, so the pager adapter must supply at
     * least four pages before this runs.
     */
    private void setupTabs(TabLayout tabLayout) {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);

        // Tab 1 is tinted up front because onPostCreate opens the pager on page 1; later
        // selections go to TabColorListener.
        tabLayout.getTabAt(1).getIcon().setColorFilter(Color.parseColor("#FFFFFF"),
                android.graphics.PorterDuff.Mode.SRC_IN);

        tabLayout.addOnTabSelectedListener(new TabColorListener());
    }

    /**
     * Sorts the list in place by name, ignoring case; for example "beach", "Animals", "cars"
     * becomes "Animals", "beach", "cars". The sorted position later becomes each drawer item's
     * identifier, so sorting must happen before that list is built and stored.
     */
    private void sortCategories(List<Category> wallpapers) {
        Collections.sort(wallpapers, new Comparator<Category>() {

            @Override
            public int compare(Category item, Category item1) {
                return item.getName().compareToIgnoreCase(item1.getName());

            }
        });
    }

    private void setupDrawer(Toolbar toolbar) {
        // drawerLayout is reassigned here to the drawer's own layout, replacing the view found in
        // onCreate.
        drawer = DrawerFactory.createDrawer(this, toolbar, viewPager, getSupportFragmentManager(), tabLayout);
        drawerLayout = drawer.getDrawerLayout();
        drawerToggle = drawer.getActionBarDrawerToggle();
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_place_holder);
        // With the toggle's indicator turned off, this listener opens the drawer if it is hidden
        // and closes it if it is showing.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }

            }
        };
        drawerToggle.setToolbarNavigationClickListener(onClickListener);
        drawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_categories_white);
        drawerLayout.addDrawerListener(drawerToggle);
        new ViewPoolRecycler<Object>().
                setLimit(2).setupPool(drawer.getRecyclerView(), drawer.getDrawerItems());

    }

    /**
     * Premium users get no ad request, and the banner is removed from the layout.
     */
    private void loadBannerAd() {
        if (!AppPreferences.getInstance(this).isPremium()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Premium state is checked on every call, including the reload after a close, so ads stop
     * loading once premium is enabled. For a premium user the field keeps whatever ad it last
     * held, or null.
     */
    private void loadInterstitialAd() {
        if (!AppPreferences.getInstance(this).isPremium()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AdUnit.INTERSTITIAL.getUnitId());

            AdRequest adRequest = Utils.buildAdRequest();

            interstitialAd.loadAd(adRequest);

            // Each close loads a fresh ad, so one is ready for the next show.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
        }
    }

    private void onFooterClicked() {
        Utils.showPurchaseDialog(this, presenter);
    }

    @Override
    public void onError(String response) {

    }

    /**
     * Only the request tagged "getAllCategoryList" in onCreate is handled here. Any exception is
     * only logged, and the drawer keeps its empty categories entry.
     */
    @Override
    public void onResponse(JSONObject response, String requestId) {
        try {
            if ("getAllCategoryList".equalsIgnoreCase(requestId)) {

                int primaryTextColor = Color.argb(255, 42, 42, 42);
                int secondaryTextColor = Color.argb(255, 119, 119, 119);

                GsonBuilder builder = new GsonBuilder();
                // Only fields marked with Gson's @Expose are read from the JSON.
                builder.excludeFieldsWithoutExposeAnnotation();
                Gson gson = builder.create();

                CategoryResponse categoryResponse = gson.fromJson(response.toString(), CategoryResponse.class);

                sortCategories(categoryResponse.getCategories());
                // The stored list is the sorted one. DrawerItemClickListener looks up a clicked
                // category by index in it.
                SettingsLists.wallpapers = categoryResponse.getCategories();
                IDrawerItem[] categories = new IDrawerItem[categoryResponse.getCategories().size()];
                // Each sub-item's identifier is its index in the sorted list: the third category
                // gets identifier 2. These identifiers must not reach the 65410–65417 range used
                // by the fixed entries.
                for (int i = 0; i < categoryResponse.getCategories().size(); i++) {
                    categories[i] = new SecondaryDrawerItem().
                            withTextColor(primaryTextColor).
                            withIconColor(Color.WHITE).
                            withSelectedTextColor(secondaryTextColor).
                            withName(categoryResponse.getCategories().get(i).getName().
                                    toUpperCase()).
                            withLevel(2).
                            withIcon(R.drawable.ic_arrow).
                            withIdentifier(i).
                            withSelectedIcon(R.drawable.ic_arrow_selected);
                }
                ExpandableDrawerItem categoryItem = new ExpandableDrawerItem();
                // 65413 is the identifier of the categories entry built in DrawerItems
                categoryItem.withSelectedIconColor(secondaryTextColor).
                        withSelectedTextColor(Color.WHITE).
                        withName(R.string.drawer_item_categories).
                        withIcon(R.drawable.ic_categories).
                        withIdentifier(65413L).
                        withSelectable(false).
                        withSubItems(categories);
                // Swaps the empty categories entry at drawer position 4 for this copy, which
                // carries the sub-items.
                drawer.updateItemAtPosition(categoryItem, 4);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchased(boolean premium) {
        if (premium) {
            AppPreferences.getInstance(this).
                    enablePremium();
            // Drops the purchase footer that DrawerFactory adds for non-premium users.
            drawer.removeAllStickyFooterItems();
            try {
                // Each list is refreshed only when it is added. An exception from the first stops
                // the second and is only logged.
                if (CategoryFragment.getInstance().isAdded()) {
                    CategoryFragment.getInstance().refreshList();
                }
                if (CategoryWallpaperFragment.getInstance().isAdded()) {
                    CategoryWallpaperFragment.getInstance().refreshAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppPreferences.getInstance(this).disablePremium();
        }
    }

    @Override
    public void onAlreadyOwned(boolean alreadyOwned) {
        // Same path as a new purchase, except that the restore dialog is shown first.
        if (alreadyOwned) {
            new MaterialDialog.Builder(this).title(R.string.restore_alert_title)
                    .content(R.string.restore_alert_message)
                    .backgroundColor(ContextCompat.getColor(this, R.color.primary))
                    .contentColor(ContextCompat.getColor(this, R.color.white))
                    .titleColor(ContextCompat.getColor(this, R.color.white))
                    .positiveText(R.string.okay)
                    .show();
            AppPreferences.getInstance(this).
                    enablePremium();
            drawer.removeAllStickyFooterItems();
            try {
                if (CategoryFragment.getInstance().isAdded()) {
                    CategoryFragment.getInstance().refreshList();
                }
                if (CategoryWallpaperFragment.getInstance().isAdded()) {
                    CategoryWallpaperFragment.getInstance().refreshAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppPreferences.getInstance(this).disablePremium();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase manager sees the result before the superclass does.
        presenter.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer takes the back press, and nothing else happens.
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            } else {
                // With one entry left, the tabs hidden by DrawerItemClickListener.showCategory are
                // shown again and the title is restored from SettingsLists.lastCategory before
                // super handles the press.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {

                    if (!tabLayout.isShown()) {
                        tabLayout.setVisibility(View.VISIBLE);
                    }

                    drawer.deselect();
                    setTitle(SettingsLists.lastCategory);
                    // Emptying the wallpaper adapter means a later category starts with no old
                    // wallpapers shown.
                    CategoryWallpaperFragment.getInstance().
                            getAdapter().
                            clearWallpapers();
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            // If a step above throws, the exception is logged and super.onBackPressed is not
            // reached.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The purchase footer: the drawer closes before the purchase dialog opens.
            case R.id.tVFooter:
                drawer.closeDrawer();
                onFooterClicked();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageLoader.initLoader(this);
        presenter = new InAppPurchaseManager(this, this);

        // The response goes to onResponse, which reads drawer. drawer is built only in
        // onPostCreate.
        RequestManager.getInstance(this).requestJson(new JSONObject(),
                ApiUrls.getInstance().getAllCategoriesUrl(false), 0, this, "getAllCategoryList");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The banner is loaded or hidden in onPostCreate, after premium state has been read.
        adView = (AdView) findViewById(R.id.adView);
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the superclass tears the activity down.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Each topic has its own try block, so a failure on one subscription does not block the
        // other.
        try {
            if (AppPreferences.getInstance(this).isWallOfTheDay()) {
                FirebaseMessaging.getInstance().subscribeToTopic("WALL_OF_DAY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (AppPreferences.getInstance(this).isNewWallpaper()) {
                FirebaseMessaging.getInstance().subscribeToTopic("NEW_WALLPAPER");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        setTitle(getString(R.string.popular));
        // Records the title that onBackPressed restores when leaving a category.
        SettingsLists.lastCategory = getString(R.string.popular);
        viewPager = (ViewPager) findViewById(R.id.vpTabs);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps all four pages in memory, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new PageTitleListener(this));
        setupTabs(tabLayout);
        setupDrawer(toolbar);
        // syncState needs the toggle that setupDrawer just created.
        drawerToggle.syncState();

        loadInterstitialAd();
        loadBannerAd();
        viewPager.setCurrentItem(1);

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
