/*
 * Shows one wallpaper passed in the intent under "WALLPAPER_KEY", with its size, dimensions,
 * download count, category and favorite state, and lets the user favorite, save or apply it.
 * Saving and long-press applying both ask for storage permission first and then run a
 * DownloadTask, which reports back through loadPage for progress and loadFile for the finished
 * file. A plain tap on apply instead loads the full image with Universal Image Loader and sets it
 * in SetWallpaperTask. Each successful save or set sends a count request whose response, matched
 * by tag, raises the shown download count.
 */
package com.ralmeren.fondo.activity.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralmeren.fondo.ApplyMode;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.BaseActivity;
import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.fragment.FavoritesFragment;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.network.AdUnit;
import com.ralmeren.fondo.network.ApiUrls;
import com.ralmeren.fondo.network.DownloadTask;
import com.ralmeren.fondo.network.RequestManager;
import com.ralmeren.fondo.callback.LoadCallback;
import com.ralmeren.fondo.callback.ResultListener;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.storage.DatabaseManager;
import com.ralmeren.fondo.util.BitmapCallback;
import com.ralmeren.fondo.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public final class WallpaperActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, ResultListener, LoadCallback, BitmapCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Database helper set in initFavorites. populateDetails and the favorite toggle both read and
     * write through it, so it must be set before either of them runs.
     */
    DatabaseManager.DatabaseHelper favorites;

    private AdView adView;

    /**
     * Read from the intent in populateDetails and handed back in onBackPressed. onResponse raises
     * its download count in place.
     */
    private Wallpaper wallpaper;

    private AppCompatImageView imageView;

    private AppCompatImageView favIcon;

    private TextView dimensionsText;

    private TextView sizeText;

    private TextView downloadsText;

    private TextView categoryText;

    private TextView copyrightText;

    private TextView reportText;

    /**
     * Path taken from the wallpaper. DownloadTask receives it as it is, while applyWallpaper puts
     * the server URL in front of it.
     */
    private String imageUrl;

    /**
     * Preview bitmap stored by onBitmapLoaded. While it is null, a tap on apply only shows a wait
     * message.
     */
    private Bitmap bitmap;

    private LinearLayout applyButton;

    private LinearLayout saveButton;

    private RelativeLayout favLayout;

    private ProgressBar saveProgress;

    /**
     * Visible only while applyWallpaper's image load and SetWallpaperTask run. The long-press
     * download path shows applyProgress instead.
     */
    private ProgressBar setProgress;

    private ProgressBar applyProgress;

    /**
     * Both tasks are kept so onDestroy can cancel a download that is still running.
     */
    private DownloadTask saveTask;

    private DownloadTask setTask;

    /**
     * Sends DownloadTask progress to the bar of the matching mode: SAVE updates saveProgress and
     * SET updates applyProgress. Any other mode is ignored.
     */
    @Override
    public void loadPage(int progress, ApplyMode applyMode) {
        ProgressBar progressBar;
        switch (applyMode) {
            case SAVE:
                progressBar = saveProgress;
                break;
            case SET:
                progressBar = applyProgress;
                break;
            default:
                return;
        }
        progressBar.setProgress(progress);
    }

    /**
     * EasyPermissions calls this after a grant. The request codes match those passed by
     * checkSavePermission and onLongClick, so one permission prompt can resume either a save or a
     * set.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        if (i == 4657) {
            startSaveWallpaper();
        } else if (i == 44557) {
            startSetWallpaper();
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * DownloadTask calls this when a download ends. If the file exists, SAVE reports the download,
     * restores the save button, adds the file to the media store and shows a saved message. SET
     * instead opens an app chooser and returns without a snackbar. If the file is missing, the
     * button of the given mode comes back and an error snackbar is shown.
     */
    @Override
    public void loadFile(File file, ApplyMode applyMode) {
        int resourceId;
        AppCompatImageView target;
        if (file.exists()) {
            switch (applyMode) {
                case SAVE:
                    RequestManager.getInstance(this).requestJson(new JSONObject(), ApiUrls.getInstance().getUpdateDownloadUrl(wallpaper.getWallpaperId()),
                            0, this, "updatewallpapersetcount");
                    saveProgress.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    // A null mime type lets the media scanner infer the type from the file
                    // extension.
                    scanMedia(this, file.getPath(), null);
                    target = imageView;
                    resourceId = R.string.wallpaper_saved;
                    break;
                case SET:
                    // Builds one explicit ATTACH_DATA intent per matching app. Each intent carries
                    // a content URI from the FileProvider authority and grants read permission on
                    // it, so the chosen app can open the downloaded file.
                    List<Intent> targetIntents = new ArrayList<>();
                    Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setIntent.setDataAndType(Uri.parse("file://" + file.toURI()), "image/*");

                    // Offer every app that accepts the image, except contacts and WhatsApp.
                    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(setIntent, 0);
                    if (!resInfo.isEmpty()) {
                        for (ResolveInfo resolveInfo : resInfo) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            String className = resolveInfo.activityInfo.name;
                            if (packageName.contains("com.android.contacts") || packageName.contains("com.google.android.contacts"))
                                continue;
                            if (packageName.contains("com.whatsapp")) continue;
                            Uri uri = FileProvider.getUriForFile(this,
                                    "com.ralmeren.fondo.provider", file);
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setComponent(new ComponentName(packageName, className));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.putExtra("from", "docomoux");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            targetIntents.add(intent);
                        }
                    }

                    // With several apps, the first intent is removed and becomes the chooser's
                    // main target while the rest go in EXTRA_INITIAL_INTENTS, so each app appears
                    // once. For example, three matches give one target plus two initial intents.
                    // With exactly one match, that intent is the only entry. With none, no chooser
                    // starts, but the button reset and count request below still run.
                    Intent chooserIntent = null;
                    if (targetIntents.size() > 1) {
                        chooserIntent = Intent.createChooser(targetIntents.remove(0), getString(R.string.set_as));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                targetIntents.toArray(new Parcelable[]{}));
                        // The result returns to onActivityResult, which only passes it to the base
                        // class.
                        startActivityForResult(chooserIntent, 4);
                    } else if (targetIntents.size() == 1) {
                        chooserIntent = Intent.createChooser(targetIntents.get(0),
                                getString(R.string.set_as));
                        startActivityForResult(chooserIntent, 4);
                    }
                    applyProgress.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    // The count request is sent as soon as the chooser is started, whichever app
                    // the user then picks, even if they cancel.
                    RequestManager.getInstance(this).requestJson(new JSONObject(), ApiUrls.getInstance().getUpdateDownloadUrl(wallpaper.getWallpaperId()),
                            0, this, "updatewallpapersetcount");
                    return;
                default:
                    return;
            }
        } else {
            // The file is missing, so the download failed; only the button of the mode that
            // started it is restored.
            switch (applyMode) {
                case SAVE:
                    saveProgress.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    break;
                case SET:
                    applyProgress.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    break;
            }
            target = imageView;
            resourceId = R.string.couldnt_load_image;
        }

        // Both the SAVE success path and the failure path end here, and both anchor the snackbar
        // on imageView.
        Utils.showSnackbar(target, getString(resourceId),
                false, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.primary));
    }

    /**
     * Looks up every view this activity uses. populateDetails and setListeners depend on these
     * fields being set first.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        imageView = (AppCompatImageView) findViewById(R.id.iVWallpaper);
        favIcon = (AppCompatImageView) findViewById(R.id.btn_fav_icon);
        dimensionsText = (TextView) findViewById(R.id.dimensions_txt);
        sizeText = (TextView) findViewById(R.id.size_txt);
        applyButton = (LinearLayout) findViewById(R.id.btn_apply);
        favLayout = (RelativeLayout) findViewById(R.id.layout_fav);
        downloadsText = (TextView) findViewById(R.id.downloads_text);
        categoryText = (TextView) findViewById(R.id.category_text);
        copyrightText = (TextView) findViewById(R.id.copyright_txt);
        reportText = (TextView) findViewById(R.id.report_txt);
        saveButton = (LinearLayout) findViewById(R.id.btn_save);
        saveProgress = (ProgressBar) findViewById(R.id.progressbar_save);
        setProgress = (ProgressBar) findViewById(R.id.progressbar_set);
        applyProgress = (ProgressBar) findViewById(R.id.loader_apply);
        copyrightText.setPaintFlags(copyrightText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        reportText.setPaintFlags(reportText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The long-press hint appears while the preference allows it, and each showing is counted
        // in preferences.
        if (AppPreferences.getInstance(this).shouldShowSetNotification()) {
            Utils.showSnackbar(imageView, getString(R.string.long_press_message), true, ContextCompat.getColor(this, R.color.wallpaper_detail_text_color), ContextCompat.getColor(this, R.color.primary));
            AppPreferences.getInstance(this).incrementSetNotificationCount();
        }
    }

    @Override
    public void initFavorites() {
        super.initFavorites();
        favorites = DatabaseManager.getInstance(this).getHelper();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");
    }

    /**
     * Fills the screen from the intent's wallpaper and needs both the bound views and the
     * favorites helper. Any exception here, such as a missing extra or a size that is not a
     * number, shows a toast and finishes the activity.
     */
    @Override
    public void populateDetails() {
        super.populateDetails();
        try {
            wallpaper = getIntent().getParcelableExtra("WALLPAPER_KEY");
            imageUrl = wallpaper.getUrl();
            // The size arrives as text and is parsed to a long before formatting. Text that is not
            // numeric throws into the catch below.
            sizeText.setText(Utils.formatFileSize(Long.parseLong(wallpaper.getSize()), false));
            downloadsText.setText(String.format(new Locale("en"),
                    getString(R.string.download_format), wallpaper.getDownloadCount()));
            // A dimension such as "1920x1080" becomes "1920 x 1080", because replace spaces out
            // every x. A bare "x" or an empty value shows the fixed text "3200 x 2560" instead.
            if ("x".equalsIgnoreCase(wallpaper.getDimension()) || TextUtils.isEmpty(wallpaper.getDimension())) {
                dimensionsText.setText(String.format(new Locale("en"), "%s", "3200 x 2560"));
            } else {
                dimensionsText.setText(String.format(new Locale("en"), "%s", wallpaper.getDimension().replace("x", " x ")));
            }
            copyrightText.setText(Html.fromHtml(String.format(new Locale("en"), "<u>%s</u>", wallpaper.getCopyrightTitle())));
            if (wallpaper.getCategory() != null) categoryText.setText(wallpaper.getCategory().getName());
            // The heart icon starts from whatever the database holds for this wallpaper id.
            setFavorite(favorites.existsWallpaper(wallpaper.getWallpaperId()));
            // Uses the thumbnail when there is one, and otherwise the full URL with the category
            // name. This activity is passed as the BitmapCallback, so onBitmapLoaded receives the
            // loaded preview.
            if (!TextUtils.isEmpty(wallpaper.getThumb())) {
                Utils.loadImage(this, wallpaper.getThumb(), imageView, this);
            } else {
                Utils.loadTypedImage(this, wallpaper.getCategory().getName(), imageUrl, imageView, this);
            }
            loadAdBanner();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.could_not_load_wallpapers_view, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Apply takes both a tap and a long press, and they lead to different ways of setting the
     * wallpaper.
     */
    @Override
    public void setListeners() {
        super.setListeners();
        applyButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        copyrightText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        applyButton.setOnLongClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the wallpaper, including any count raised by onResponse, to the caller with result
     * code -1 (RESULT_OK), then closes.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("WALLPAPER_KEY", wallpaper);
        setResult(-1, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_fav:
                // The database state decides which way the toggle goes. The database row, the
                // heart icon and the FavoritesFragment instance are each updated in both
                // directions.
                if (favorites.existsWallpaper(wallpaper.getWallpaperId())) {
                    favorites.deleteWallpaper(wallpaper.getWallpaperId());
                    Utils.showSnackbar(imageView, getString(R.string.removed_from_favorite),
                            false, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.primary));
                    setFavorite(false);
                    FavoritesFragment.getInstance().removeFavorite(wallpaper);
                } else {
                    favorites.saveWallpaper(wallpaper);
                    Utils.showSnackbar(imageView, getString(R.string.added_to_favorite),
                            false, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.green));
                    setFavorite(true);
                    FavoritesFragment.getInstance().addFavorite(wallpaper);
                }
                break;
            case R.id.btn_save:
                checkSavePermission();
                break;
            case R.id.btn_apply:
                applyWallpaper();
                break;
            case R.id.copyright_txt:
                // The link opens only when a URL is present. If starting the viewer throws, for
                // instance because no app handles the link, a no_web_app message is shown instead.
                if (!TextUtils.isEmpty(wallpaper.getCopyrightUrl())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(wallpaper.getCopyrightUrl()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Utils.showSnackbar(imageView, getString(R.string.no_web_app),
                                false, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.primary));
                    }
                }
                break;
            case R.id.report_txt:
                Utils.reportWallpaper(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        // Window.setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        // For non-premium users, a static counter in MainActivity counts openings of this screen.
        // On every seventh opening the interstitial is shown if it has loaded, and the counter
        // goes back to 0. Openings 1 through 6 do nothing and 7 triggers it, whether or not the ad
        // was ready.
        if (!AppPreferences.getInstance(this).isPremium()) {
            MainActivity.categoryIndex++;
            if (MainActivity.categoryIndex % 7 == 0) {
                if (MainActivity.interstitialAd.isLoaded())
                    MainActivity.interstitialAd.show();
                MainActivity.categoryIndex = 0;
            }
        }
        // The adView field is the fixed banner from the layout. The native ad in loadAdBanner is a
        // separate view.
        adView = (AdView) findViewById(R.id.adView);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Before the superclass teardown the banner is destroyed. Each DownloadTask still running
        // is asked to delete its file and is cancelled with interruption allowed.
        adView.destroy();
        super.onDestroy();
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.deleteDownloadedFile();
            saveTask.cancel(true);
        }
        if (setTask != null && setTask.getStatus() == AsyncTask.Status.RUNNING) {
            setTask.deleteDownloadedFile();
            setTask.cancel(true);
        }
    }

    /**
     * A long press on apply sets the wallpaper through the download and app chooser path. Request
     * code 44557 resumes it in onPermissionsGranted. Returning true consumes the press, so no
     * click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.btn_apply) {
            String[] perms = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (EasyPermissions.hasPermissions(this, perms)) {
                startSetWallpaper();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.app_name), 44557, perms);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, so the caller still gets the wallpaper result.
        // The super call's value is returned either way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The settings dialog opens only when some permission is permanently denied. An ordinary
     * denial shows nothing, and the buttons stay as they were.
     */
    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onError(String tag) {

    }

    /**
     * Every request tagged "updatewallpapersetcount" adds one to the local count. For example,
     * "41" becomes "42" and an empty count becomes "1". Save, chooser set and direct set all use
     * this tag, so each success counts once.
     */
    @Override
    public void onResponse(JSONObject response, String tag) {
        if ("updatewallpapersetcount".equalsIgnoreCase(tag)) {
            int current = TextUtils.isEmpty(wallpaper.getDownloadCount()) ? 0 : Integer.parseInt(wallpaper.getDownloadCount());
            wallpaper.setDownloadCount(String.valueOf(current + 1));
            downloadsText.setText(String.format(new Locale("en"), getString(R.string.download_format), wallpaper.getDownloadCount()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Non-premium users get a default banner request, while premium users have the banner hidden
     * instead.
     */
    private void loadAd() {
        boolean premium = AppPreferences.getInstance(this).isPremium();
        if (!premium) {
            AdRequest request = new AdRequest.Builder()
                    .build();
            adView.loadAd(request);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * A filled heart marks a favorite, and the outline drawable marks a wallpaper that is not one.
     */
    private void setFavorite(boolean favorite) {
        if (favorite) {
            favIcon.setImageResource(R.drawable.ic_heart_filled);
        } else {
            favIcon.setImageResource(R.drawable.ic_favorite_detail);
        }
    }

    /**
     * Creates the listener, attaches a new connection to it and connects. The field must be set
     * before connect, because the listener's callbacks use it to start the scan and then
     * disconnect once the scan completes.
     */
    public static void scanMedia(Context context, String path, String mimeType) {
        final MediaScanListener client = new MediaScanListener(path, mimeType);
        client.connection = new MediaScannerConnection(context, client);
        client.connection.connect();
    }

    /**
     * Keeps the path and mime type until the scanner service connects, since the scan can only be
     * requested from that callback.
     */
    private static final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection connection;

        private final String filePath;

        private final String mimeType;

        public MediaScanListener(String filePath, String mimeType) {
            this.filePath = filePath;
            this.mimeType = mimeType;
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * A loaded preview bitmap is required first, but the bitmap actually set is the one the loader
     * returns. The loader fetches the server URL plus the image path at full size
     * (ImageScaleType.NONE), with a 5 s connect timeout and a 120 s read timeout. Start hides the
     * apply button behind setProgress, while cancel and failure restore it with an error message.
     */
    private void applyWallpaper() {
        if (bitmap != null) {
            DisplayImageOptions imageLoaderOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).imageDownloader(new BaseImageDownloader(this, 5 * 1000, 120 * 1000))
                    .defaultDisplayImageOptions(imageLoaderOptions).build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The shared ImageLoader singleton is initialised with this configuration on every
            // tap, just before the load.
            imageLoader.init(config);
            imageLoader.loadImage(ApiUrls.getInstance().getServerUrl() + imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    applyButton.setVisibility(View.VISIBLE);
                    setProgress.setVisibility(View.GONE);
                    Utils.showSnackbar(imageView, getString(R.string.an_error_occurred),
                            false, ContextCompat.getColor(WallpaperActivity.this, R.color.white), ContextCompat.getColor(WallpaperActivity.this, R.color.primary));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    new SetWallpaperTask().execute(bitmap);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    applyButton.setVisibility(View.VISIBLE);
                    setProgress.setVisibility(View.GONE);
                    Utils.showSnackbar(imageView, getString(R.string.an_error_occurred),
                            false, ContextCompat.getColor(WallpaperActivity.this, R.color.white), ContextCompat.getColor(WallpaperActivity.this, R.color.primary));
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    applyButton.setVisibility(View.GONE);
                    setProgress.setVisibility(View.VISIBLE);
                }
            });
        } else {
            Utils.showSnackbar(imageView, "Please wait to view image first!!", false,
                    ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.primary));
        }
    }

    /**
     * Runs WallpaperManager.setBitmap on a background thread and reports the outcome on the main
     * thread through onPostExecute.
     */
    private class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return setWallpaper(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            showResult(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Only the first bitmap is used. The count request is sent from this background thread,
         * and only after setBitmap succeeds. Any exception makes the result false.
         */
        protected Boolean setWallpaper(Bitmap... keys) {
            try {
                WallpaperManager.getInstance(WallpaperActivity.this).setBitmap(keys[0]);
                RequestManager.getInstance(WallpaperActivity.this).requestJson(new JSONObject(), ApiUrls.getInstance().getUpdateDownloadUrl(wallpaper.getWallpaperId()),
                        0, WallpaperActivity.this, "updatewallpapersetcount");
                return true;
            } catch (Exception e) {
                // showResult reports the failure on the main thread.
            }
            return false;
        }

        /**
         * Restores the apply button and hides setProgress. A green snackbar means success, and the
         * primary color means an error.
         */
        protected void showResult(Boolean result) {
            applyButton.setVisibility(View.VISIBLE);
            setProgress.setVisibility(View.GONE);
            if (result) {
                Utils.showSnackbar(imageView, getString(R.string.wallpaper_set), false,
                        ContextCompat.getColor(WallpaperActivity.this, R.color.white), ContextCompat.getColor(WallpaperActivity.this, R.color.green));
            } else {
                Utils.showSnackbar(imageView, getString(R.string.an_error_occurred),
                        false, ContextCompat.getColor(WallpaperActivity.this, R.color.white), ContextCompat.getColor(WallpaperActivity.this, R.color.primary));
            }
        }
    }

    /**
     * Request code 4657 lets onPermissionsGranted resume the save after the user grants access.
     */
    private void checkSavePermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(this, permissions)) {
            startSaveWallpaper();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.app_name), 4657, permissions);
        }
    }

    private void startSaveWallpaper() {
        // INVISIBLE keeps the save button's space in the layout, whereas startSetWallpaper uses
        // GONE for the apply button.
        saveButton.setVisibility(View.INVISIBLE);
        saveProgress.setVisibility(View.VISIBLE);
        saveProgress.setProgress(0);
        // The wallpaper's name is passed to this DownloadTask, and the result comes back to
        // loadFile with SAVE.
        saveTask = new DownloadTask(wallpaper.getName(), this, ApplyMode.SAVE);
        saveTask.execute(imageUrl);
    }

    private void startSetWallpaper() {
        applyProgress.setProgress(0);
        applyProgress.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.GONE);
        // This task gets no name, and its file comes back to loadFile with SET to open the app
        // chooser.
        setTask = new DownloadTask(this, ApplyMode.SET);
        setTask.execute(imageUrl);
    }

    /**
     * Non-premium users get a native ad 100 dp tall, as wide as the screen in dp minus 10. For
     * example, 1080 px at density 3.0 gives 360 dp, then 350 dp. The container becomes visible
     * only when onAdLoaded fires. Premium users have the container hidden instead.
     */
    private void loadAdBanner() {
        boolean premium = AppPreferences.getInstance(this).isPremium();
        if (!premium) {
            final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.llAdView);
            NativeExpressAdView adView = new NativeExpressAdView(this);
            float density = getResources().getDisplayMetrics().density;
            int adWidth = (int) (getResources().getDisplayMetrics().widthPixels / density);
            adWidth = adWidth - 10;
            AdSize nativeExpressAdSize = new AdSize(adWidth, 100);
            adView.setAdSize(nativeExpressAdSize);
            adView.setAdUnitId(AdUnit.DETAIL.getUnitId());
            AdRequest adRequest = Utils.buildAdRequest();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
            adContainer.addView(adView);
        } else {
            findViewById(R.id.llAdView).setVisibility(View.GONE);
        }
    }
}
