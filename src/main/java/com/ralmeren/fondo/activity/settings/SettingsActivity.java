/*
 * Shows either the app's settings or an information list in one RecyclerView, chosen by a boolean
 * intent extra read in onCreate. initData builds a SettingsAdapter from buildSettingItems in
 * settings mode, or from the shared SettingsLists.aboutSettings list otherwise, and passes this
 * activity as the click listener. onItemClick dispatches on the tapped item's title. Notification
 * rows flip a stored preference and the matching Firebase topic subscription. Storage rows delete
 * data and rebuild the list so the sizes shown refresh. The remaining rows share the app, send
 * feedback, open FAQActivity or show a licences dialog.
 */
package com.ralmeren.fondo.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.BaseActivity;
import com.ralmeren.fondo.activity.settings.item.ItemType;
import com.ralmeren.fondo.activity.settings.item.SettingItem;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.util.ImageLoader;
import com.ralmeren.fondo.util.SettingsLists;
import com.ralmeren.fondo.util.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This is settings page activity.
 */
public final class SettingsActivity extends BaseActivity implements SettingsClickListener {

    /**
     * Adapter to show all settings item
     */
    private SettingsAdapter adapter;

    /**
     * RecyclerView items
     */
    private RecyclerView recyclerView;

    /**
     * True to show the settings list, false to show the information list
     */
    private boolean settingsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        // When the extra is absent the activity opens in settings mode; callers pass false to get
        // the information list.
        settingsMode = getIntent().getBooleanExtra("SETTINGS_KEY", true);
    }

    /**
     * Initialize the contents of the view
     */
    @Override
    public void initViews() {
        super.initViews();

        // init recycler view
        recyclerView = (RecyclerView) findViewById(R.id.rVSettings);
    }

    @Override
    public void initData() {
        super.initData();

        // Relies on initViews having already found recyclerView. The settings list is rebuilt on
        // each call so its sizes are current, while the information list is used as it stands.
        if (settingsMode) {
            adapter = new SettingsAdapter(this, buildSettingItems(), this);
        } else {
            adapter = new SettingsAdapter(this, SettingsLists.aboutSettings, this);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // settingsMode must already be read from the intent when this runs, or the title shows
        // INFORMATION.
        toolbar.setTitle(settingsMode ? "SETTINGS" : "INFORMATION");
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initValues() {
        super.initValues();
    }

    @Override
    public void onSetupFinished() {
        super.onSetupFinished();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts as back, and the call still goes on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * To calculate the item's size and set corresponding values
     */
    private ArrayList<SettingItem> buildSettingItems() {
        // Called before the library ImageLoader singleton is queried for its disk cache. The two
        // summaries report the size of that cache folder and of Pictures/Fondo, formatted with an
        // English locale so the text does not change with the device language.
        ImageLoader.initLoader(this);
        String memoryCache = String.format(new Locale("en"), "Clear locally cached images. Currently %s", Utils.formatFileSize(Utils.folderSize(com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().getDirectory()), false));
        String appDirectory = String.format(new Locale("en"), "Clear local app directory. Currently: %s", Utils.formatFileSize(Utils.folderSize(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile(), "/Fondo")), false));

        // Produces six rows in order: a NOTIFICATIONS header, two checkbox rows, a GENERAL header
        // and two plain rows. Their titles must match the strings tested in onItemClick and
        // SettingsAdapter.bindItem, since both dispatch on title text.
        ArrayList<SettingItem> settingItems = new ArrayList<>();
        settingItems.add(new SettingItem(ItemType.HEADER, "NOTIFICATIONS"));
        settingItems.add(new SettingItem(ItemType.CHECKBOX, "Wall Of The Day", "Get notified for each Wall of the day."));
        settingItems.add(new SettingItem(ItemType.CHECKBOX, "All Notifications", "Get notified for newly added Pro wallpappers and basic new wallpapers."));

        settingItems.add(new SettingItem(ItemType.HEADER, "GENERAL"));
        settingItems.add(new SettingItem(ItemType.SIMPLE, "Clear Cache", memoryCache));
        settingItems.add(new SettingItem(ItemType.SIMPLE, "Clear App Directory", appDirectory));
        return settingItems;
    }

    @Override
    public void onItemClick(SettingItem settingItem, int position) {

        // Matching is by title, ignoring case, so renaming a row without updating these strings
        // stops its action. The stored flag is read, then flipped, and the topic subscription is
        // changed to match, which keeps the two in step.
        if ("Wall Of The Day".equalsIgnoreCase(settingItem.getTitle())) {
            if (AppPreferences.getInstance(this).isWallOfTheDay()) {
                AppPreferences.getInstance(this).disableWallOfTheDay();
                FirebaseMessaging.getInstance().unsubscribeFromTopic("WALL_OF_DAY");
            } else {
                AppPreferences.getInstance(this).enableWallOfTheDay();
                FirebaseMessaging.getInstance().subscribeToTopic("WALL_OF_DAY");
            }
        } else if ("All Notifications".equalsIgnoreCase(settingItem.getTitle())) {
            if (AppPreferences.getInstance(this).isNewWallpaper()) {
                AppPreferences.getInstance(this).disableNewWallpaper();
                FirebaseMessaging.getInstance().unsubscribeFromTopic("NEW_WALLPAPER");
            } else {
                AppPreferences.getInstance(this).enableNewWallpaper();
                FirebaseMessaging.getInstance().subscribeToTopic("NEW_WALLPAPER");
            }
        } else if ("Clear Cache".equalsIgnoreCase(settingItem.getTitle())) {
            // The list is rebuilt afterwards so the Clear Cache summary recomputes the smaller
            // size; setItems then rebinds the rows.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache(); //clear imageloader default cache data
            adapter.setItems(buildSettingItems());
        } else if ("Clear App Directory".equalsIgnoreCase(settingItem.getTitle())) {
            // A deletion failure is only logged; the finally block rebuilds the list either way,
            // so the summary shows whatever size remains.
            try {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile(), "/Fondo");
                Utils.deleteRecursive(file);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                adapter.setItems(buildSettingItems());
            }
        } else if ("Share FONDO".equalsIgnoreCase(settingItem.getTitle())) {
            // These two hand off to Utils and return at once without touching the list.
            Utils.shareApp(this);
            return;
        } else if ("Send Feedback".equalsIgnoreCase(settingItem.getTitle())) {
            Utils.sendFeedback(this);
            return;
        } else if ("FAQ".equalsIgnoreCase(settingItem.getTitle())) {
            startActivity(new Intent(getApplicationContext(), FAQActivity.class));
        } else if ("About".equalsIgnoreCase(settingItem.getTitle())) {
            // The dialog title comes from the About row's summary. Its custom layout must contain
            // a WebView with id webView, which shows the licences page from the app assets.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(settingItem.getSummary())
                    .titleColor(ContextCompat.getColor(this, R.color.white))
                    .customView(R.layout.dialog_customlistitem, true)
                    .backgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .positiveText(R.string.close);

            MaterialDialog materialDialog = builder.build();
            final WebView webView = (WebView) materialDialog.findViewById(R.id.webView);
            webView.getSettings();
            webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            webView.loadUrl("file:///android_asset/licences.html");
            // A non-null link clicked in the licences page opens in an external app via
            // ACTION_VIEW, and returning true keeps the WebView from loading it itself; a null URL
            // is left to the WebView.
            webView.setWebViewClient(new WebViewClient() {
                // Open links from the webview in an external app
                @Override
                public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    if (url != null) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    return false;
                }
            });

            materialDialog.show();
        }
    }
}
