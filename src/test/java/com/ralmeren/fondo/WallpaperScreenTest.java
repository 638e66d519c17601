/*
 * Drives the explore list, the favourites page and the wallpaper detail screen end to end under
 * Robolectric, against a live test server whose base address comes from the fondo.server system
 * property. Two shadows replace WallpaperManager.setBitmap and the media scanner's scanFile, and
 * they record into static fields that tests reset before reading. Most tests start through
 * openWallpaper, which builds MainActivity into main, taps Green Hills, keeps the started intent
 * in opened and builds WallpaperActivity from a parcelled copy of it. Download tests read the
 * server's count first and expect it raised by exactly one, so the tests share and change server
 * state.
 */
package com.ralmeren.fondo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.activity.wallpaper.WallpaperActivity;
import com.ralmeren.fondo.fragment.FavoritesFragment;
import com.ralmeren.fondo.fragment.RecentWallpaperFragment;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.storage.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * Both shadow classes below are active for every test in this class.
 */
@Config(shadows = {WallpaperScreenTest.Wallpapers.class, WallpaperScreenTest.MediaScanner.class})
public class WallpaperScreenTest extends AppTestBase {

    /** Robolectric's WallpaperManager shadow names an SDK 36 class: it can't load on 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Last bitmap handed to setBitmap; it is static and outlives a test, so it is set to null
         * before any wait on it.
         */
        static Bitmap set;

        /**
         * Records the bitmap instead of changing the wallpaper and returns 1, a nonzero id, since
         * the platform returns 0 when setting fails.
         */
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            set = bitmap;
            return 1;
        }
    }

    /** The system's media scanner. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Paths passed to scanFile; the list is static and is only cleared by the save test.
         */
        static final List<String> scanned = new ArrayList<>();

        /**
         * Records the path; no scan runs.
         */
        @Implementation
        protected void scanFile(String path, String mimeType) {
            scanned.add(path);
        }
    }

    private MainActivity main;
    // The intent that main started for a result; receiveResult needs it to match the request when
    // the detail screen's result is handed back.
    private Intent opened;

    @Test
    public void favouritesHeartOnAListAddsAndRemovesAndEmptyStateGoesToExplore() {
        startMain();
        // Taps the heart on the Green Hills row (id 1) straight from the list, without opening the
        // detail screen.
        clickRow(exploreList(), "1", R.id.fabFavorite);
        assertTrue(db().existsWallpaper("1"));
        // Page 3 holds favourites and page 1 the explore list.
        main.getViewPager().setCurrentItem(3);
        // FavoritesFragment is reached as one shared instance, so this list keeps updating while
        // other pages are shown.
        RecyclerView favourites = list(FavoritesFragment.getInstance().getView());
        assertEquals("Green Hills", items(favourites).get(0).getName());

        main.getViewPager().setCurrentItem(1);
        clickRow(exploreList(), "1", R.id.fabFavorite);
        assertFalse(db().existsWallpaper("1"));
        // A removal on the explore page empties the favourites list without a reload.
        assertEquals(0, items(favourites).size());
        main.getViewPager().setCurrentItem(3);
        View empty = FavoritesFragment.getInstance().getView().findViewById(R.id.rLNoState);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.findViewById(R.id.btnStateAction).performClick();
        assertEquals(1, main.getViewPager().getCurrentItem());
    }

    @Test
    public void wallpaperScreenShowsDetailsTogglesHeartOpensCopyrightAndReport() {
        WallpaperActivity screen = openWallpaper();
        // 98 B is the byte size of the server's Green Hills file, the size that the save and share
        // tests also expect on disk.
        assertEquals("98 B", text(screen, R.id.size_txt));
        // The text carries more than the number, so only containment is checked.
        assertTrue(text(screen, R.id.downloads_text).contains(count(screen)));
        assertEquals("24 x 40", text(screen, R.id.dimensions_txt));
        assertEquals("nature", text(screen, R.id.category_text));
        assertEquals("Photo by Ana Rivera", text(screen, R.id.copyright_txt));

        RecyclerView favourites = list(FavoritesFragment.getInstance().getView());
        screen.findViewById(R.id.layout_fav).performClick();
        assertTrue(db().existsWallpaper("1"));
        // The favourites page of main updates while the detail screen is in front.
        assertEquals("1", items(favourites).get(0).getWallpaperId());
        screen.findViewById(R.id.layout_fav).performClick();
        assertFalse(db().existsWallpaper("1"));
        assertEquals(0, items(favourites).size());

        screen.findViewById(R.id.copyright_txt).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://example.com/photos/green-hills", link.getDataString());
        screen.findViewById(R.id.report_txt).performClick();
        // The report mail comes wrapped in a chooser, like the other sends here.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void applySetsFullImageAsWallpaperCountsDownloadAndBackHandsCountToList() throws Exception {
        WallpaperActivity screen = openWallpaper();
        // The count expected after one download, taken before any action.
        String raised = "" + (serverCount() + 1);
        Wallpapers.set = null;
        // Waits for the screen's private bitmap field, which fills asynchronously, before apply is
        // pressed.
        waitFor(() -> getField(screen, "bitmap") != null);
        screen.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> Wallpapers.set != null && count(screen).equals(raised));
        // Width 24 matches the 24 x 40 shown, so the full image was set and not a smaller copy.
        assertEquals(24, Wallpapers.set.getWidth());
        assertEquals(raised, "" + serverCount());
        assertTrue(text(screen, R.id.downloads_text).contains(raised));

        // Robolectric does not pass results between separately built activities, so the result
        // code and a parcelled copy of the result intent are delivered to main by hand.
        screen.onBackPressed();
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(),
                sent(shadowOf(screen).getResultIntent()));
        // The explore list's Green Hills now shows the raised count taken from the returned
        // wallpaper.
        assertEquals(raised, find(items(exploreList()), "1").getDownloadCount());
    }

    @Test
    public void setAsLongPressAsksPermissionDownloadsAndOffersImageAppsThroughFileProvider() throws Exception {
        // Three apps take ATTACH_DATA for images, and the chooser must offer only two of them,
        // leaving out the second installed one.
        ComponentName gallery = installImageApp("com.example.gallery");
        installImageApp("com.whatsapp");
        ComponentName editor = installImageApp("com.example.editor");
        WallpaperActivity screen = openWallpaper();
        String raised = "" + (serverCount() + 1);
        // A long press on apply is the set-as action, which first asks for storage permission.
        screen.findViewById(R.id.btn_apply).performLongClick();
        answerPermissions(screen, true);

        // The chooser starts only after the download, so the test waits for it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // One offered app is the chooser's target and the other an initial intent; the sets ignore
        // which is which.
        Intent other = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(new HashSet<>(Arrays.asList(gallery, editor)),
                new HashSet<>(Arrays.asList(target.getComponent(), other.getComponent())));
        // The file is shared through the app's FileProvider authority, and a flag grants read
        // access to it.
        assertEquals("content://com.ralmeren.fondo.provider/app_folder/fondoWallpaper.jpg",
                target.getDataString());
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(98, shared().length());
        waitFor(() -> count(screen).equals(raised));
        assertEquals(raised, "" + serverCount());
    }

    @Test
    public void saveAsksPermissionDownloadsIntoPicturesFondoScansAndSaysSo() throws Exception {
        WallpaperActivity screen = openWallpaper();
        String raised = "" + (serverCount() + 1);
        // The static list is emptied so that index 0 holds this save's path.
        MediaScanner.scanned.clear();
        screen.findViewById(R.id.btn_save).performClick();
        answerPermissions(screen, true);

        waitFor(() -> count(screen).equals(raised));
        // Saved under Pictures/Fondo with the wallpaper's name as the file name.
        assertEquals(98, saved().length());
        assertEquals(raised, "" + serverCount());
        assertEquals(saved().getPath(), MediaScanner.scanned.get(0));
        // The snackbar text is found by the design library's id in the window's decor view.
        waitFor(() -> screen.getString(R.string.wallpaper_saved).equals(((TextView) screen.getWindow()
                .getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString()));
    }

    @Test
    public void storagePermissionRefusedForSaveOrSetAsOffersAppSettingsAndDownloadsNothing() throws Exception {
        WallpaperActivity screen = openWallpaper();
        int before = serverCount();
        screen.findViewById(R.id.btn_save).performClick();
        answerPermissions(screen, false);
        // A refusal shows the AppSettingsDialog, titled Permissions required.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions required", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        screen.findViewById(R.id.btn_apply).performLongClick();
        answerPermissions(screen, false);
        // The second refusal, for set as, shows a dialog of its own.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);

        // Lets half a second of posted work run, so any download started despite the refusals
        // would show up below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(saved().exists());
        assertFalse(shared().exists());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(before, serverCount());
    }

    @Test
    public void favouritesSurviveANewAppStartWithTheirCategory() throws Exception {
        startMain();
        clickRow(exploreList(), "4", R.id.fabFavorite);
        // freshApp from AppTestBase starts the app anew, so the favourite must come back from
        // storage.
        freshApp();
        startMain();
        main.getViewPager().setCurrentItem(3);
        RecyclerView favourites = list(FavoritesFragment.getInstance().getView());
        Wallpaper kept = items(favourites).get(0);
        assertEquals("Violet Shapes", kept.getName());
        assertEquals("abstract", kept.getCategory().getName());

        Thread.sleep(1000); // the favourites list drops taps in its first second
        // The heart on the favourites page removes the wallpaper from both the list and the
        // database.
        clickRow(favourites, "4", R.id.fabFavorite);
        assertEquals(0, items(favourites).size());
        assertFalse(db().existsWallpaper("4"));
    }

    private static File saved() {
        return new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Fondo/Green Hills.jpg");
    }

    private static File shared() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ralmeren.fondo/fondoWallpaper.jpg");
    }

    // The explore list fills from the server asynchronously, so start-up waits for its fragment
    // view, its adapter and at least one item.
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> RecentWallpaperFragment.getInstance().getView() != null
                && exploreList().getAdapter() != null && exploreList().getAdapter().getItemCount() > 0);
    }

    /** Opens Green Hills (id 1) from the explore list. */
    private WallpaperActivity openWallpaper() {
        startMain();
        clickRow(exploreList(), "1", R.id.rLWallpaper);
        // This intent is kept for receiveResult later.
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the same start, recorded once more without its request code
        }
        // Building from a parcelled copy gives the detail screen its own Wallpaper object, as a
        // real start would.
        return Robolectric.buildActivity(WallpaperActivity.class, sent(opened)).setup().get();
    }

    /** As the system hands an intent over: parcelled, so extras arrive as copies. */
    private static Intent sent(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise the read starts past the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Lets the Wallpaper extra be unparcelled with the app's class loader.
        copy.setExtrasClassLoader(Wallpaper.class.getClassLoader());
        return copy;
    }

    private RecyclerView exploreList() {
        return list(RecentWallpaperFragment.getInstance().getView());
    }

    private static RecyclerView list(View root) {
        // Idles the main looper so that posted adapter updates land before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) root.findViewById(R.id.rvMessages);
    }

    /** Taps a view of the wallpaper's row; ripples play 250 ms before they report the tap. */
    private static void clickRow(RecyclerView list, String id, int viewId) {
        // The adapter's items can hold rows that are not Wallpaper objects, so the position is
        // taken from the raw list and not from the filtered one.
        List<?> rows = getField(list.getAdapter(), "items");
        int position = rows.indexOf(find(items(list), id));
        // Scrolling and then idling binds a view holder for the row; otherwise the lookup below
        // gives null for rows off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId));
    }

    private static List<Wallpaper> items(RecyclerView list) {
        List<?> rows = getField(list.getAdapter(), "items");
        return rows.stream().filter(o -> o instanceof Wallpaper).map(o -> (Wallpaper) o)
                .collect(Collectors.toList());
    }

    private static Wallpaper find(List<Wallpaper> items, String id) {
        // get() throws NoSuchElementException when no row has that id.
        return items.stream().filter(w -> w.getWallpaperId().equals(id)).findFirst().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String count(WallpaperActivity screen) {
        // Reads the screen's private wallpaper field by reflection; the count is a String.
        return ((Wallpaper) getField(screen, "wallpaper")).getDownloadCount();
    }

    private static DatabaseManager.DatabaseHelper db() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getHelper();
    }

    /** Answers the app's storage request as the system would; a refusal counts as final. */
    private static void answerPermissions(Activity screen, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Drops the started activity that the request itself records, so later checks see only
        // what the app starts.
        shadowOf(screen).getNextStartedActivity();
        if (grant) {
            // Granting in the shadow as well means later permission checks pass, not only the
            // callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, set for every requested permission.
        java.util.Arrays.fill(results, grant ? 0 : -1);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs work that the callback posted, such as the download or the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ComponentName installImageApp(String packageName) throws Exception {
        // Each app gets an activity named <package>.SetAs that takes ATTACH_DATA in the default
        // category for image types.
        ComponentName app = new ComponentName(packageName, packageName + ".SetAs");
        IntentFilter filter = new IntentFilter(Intent.ACTION_ATTACH_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(app);
        shadowOf(packages).addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Green Hills' download count on the server. */
    private static int serverCount() throws Exception {
        URL url = new URL(System.getProperty("fondo.server")
                + "/app/web/index.php/theapp/get_all_wallpapersbydate");
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter reads the whole response as a single token.
            JSONArray list = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("wallpapers");
            int i = 0;
            // Scans for wallpaper_id 1; if it is missing, getJSONObject throws JSONException once
            // i passes the end.
            while (!"1".equals(list.getJSONObject(i).getString("wallpaper_id"))) {
                i++;
            }
            return list.getJSONObject(i).getInt("download_count");
        }
    }
}
