/*
 * Exercises the settings and information lists and the FAQ screen under Robolectric, finding each
 * row by adapter position and reading or tapping it through the private helpers at the end. Every
 * lookup goes through row(), which lays the list out first, because nothing is bound to views
 * otherwise. The FAQ tests wait on a live test server, and one of them uses withServerDown from
 * AppTestBase so that the first load fails before the retry.
 */
package com.ralmeren.fondo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralmeren.fondo.activity.settings.FAQActivity;
import com.ralmeren.fondo.activity.settings.SettingsActivity;
import com.ralmeren.fondo.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppTestBase {

    @Test
    public void settingsTogglesNotificationsAndClearsCacheAndAppDirectory() throws Exception {
        // The app folder is filled before the activity is built, so the row 5 summary can count
        // these 3000 bytes.
        File appFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Fondo");
        write(new File(appFolder, "saved.png"), 3000);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The two cache files are written after start-up, once the loader's disk cache directory
        // can be looked up.
        write(new File(loader.getDiskCache().getDirectory(), "cached"), 2048);
        write(new File(activity.getCacheDir(), "volley/response"), 1024);
        RecyclerView list = activity.findViewById(R.id.rVSettings);
        AppPreferences preferences = AppPreferences.getInstance(activity);

        // 3000 bytes / 1024 = 2.93, shown to one decimal as 2.9 KB.
        assertEquals("Clear local app directory. Currently: 2.9 KB", summary(list, 5));
        // Row 1 starts checked, and one tap clears the preference, the FirebaseMessaging topic and
        // the checkbox together.
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.settingsCheckBox)).isChecked());
        tap(list, 1);
        assertFalse(preferences.isWallOfTheDay());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("WALL_OF_DAY"));
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.settingsCheckBox)).isChecked());
        // Two taps in a row must leave the row 2 setting enabled and its topic subscribed.
        tap(list, 2);
        tap(list, 2);
        assertTrue(preferences.isNewWallpaper());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEW_WALLPAPER"));

        // Row 4 empties the image loader's disk cache directory and rewrites its own summary to 0
        // B.
        tap(list, 4);
        assertEquals(0, loader.getDiskCache().getDirectory().listFiles().length);
        assertEquals("Clear locally cached images. Currently 0 B", summary(list, 4));
        // Clearing the cache must leave both notification toggles as the earlier taps set them.
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.settingsCheckBox)).isChecked());
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.settingsCheckBox)).isChecked());
        // Row 5 deletes the Fondo folder itself, not only its files.
        tap(list, 5);
        assertFalse(appFolder.exists());
        assertEquals("Clear local app directory. Currently: 0 B", summary(list, 5));
    }

    @Test
    public void informationSharesSendsFeedbackOpensFaqAndShowsLicences() {
        // With SETTINGS_KEY false the same activity lists the information rows: share, feedback,
        // FAQ and licences at positions 0 to 3.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                        .putExtra("SETTINGS_KEY", false)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rVSettings);

        tap(list, 0);
        // The started activity is a chooser, and the share intent it wraps sits in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ralmeren.fondo"));
        tap(list, 1);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
        tap(list, 2);
        assertEquals(FAQActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(list, 3);
        // The licences dialog is the latest one shown, and its WebView shadow records the asset
        // URL it was asked to load.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("file:///android_asset/licences.html",
                shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void faqShowsTheServersQuestions() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewFaq);

        // The questions arrive from the server asynchronously, so the test waits until the adapter
        // has rows.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("How do I set a wallpaper?",
                ((TextView) row(list, 0).findViewById(R.id.setting_title)).getText().toString());
    }

    @Test
    public void faqOffersRetryAfterAServerErrorAndLoadsOnRetry() throws Exception {
        // The block returns once the empty state shows, and the retry below expects all four
        // questions from the server.
        FAQActivity activity = withServerDown(() -> {
            FAQActivity screen = Robolectric.buildActivity(FAQActivity.class).setup().get();
            waitFor(() -> screen.findViewById(R.id.rLNoState).getVisibility() == View.VISIBLE);
            return screen;
        });
        RecyclerView list = activity.findViewById(R.id.recyclerViewFaq);
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.btnStateAction).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, activity.findViewById(R.id.rLNoState).getVisibility());
    }

    /**
     * Creates missing parent folders and writes zero bytes of the given count; only the size
     * matters to the summaries.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs and the layout gives 480 by 2000 pixels so the list
     * binds view holders; without it, and for rows beyond that height,
     * findViewHolderForAdapterPosition gives null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String summary(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.setting_descp)).getText().toString();
    }

    /**
     * Every row takes its tap on its rVWallOfTheDay view, whatever setting the row holds.
     */
    private static void tap(RecyclerView list, int position) {
        click(row(list, position).findViewById(R.id.rVWallOfTheDay));
    }
}
