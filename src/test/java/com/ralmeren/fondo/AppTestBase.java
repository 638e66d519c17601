/*
 * Base class for the app's Robolectric tests. A static block starts one server each time the class
 * loads and publishes its root. freshApp runs before every test: it nulls the singleton fields,
 * destroys the image loader and resets static lists and flags. waitFor, withServerDown, click and
 * drawer are the helpers that subclasses call while a test drives the UI.
 */
package com.ralmeren.fondo;

import android.os.Looper;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.fragment.CategoryFragment;
import com.ralmeren.fondo.fragment.CategoryWallpaperFragment;
import com.ralmeren.fondo.fragment.FavoritesFragment;
import com.ralmeren.fondo.fragment.PopularWallpaperFragment;
import com.ralmeren.fondo.fragment.RecentWallpaperFragment;
import com.ralmeren.fondo.model.AdManager;
import com.ralmeren.fondo.network.RequestManager;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.storage.DatabaseManager;
import com.ralmeren.fondo.util.SettingsLists;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import server.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the wallpaper server's replacement (one per sandbox) and points the app at it, and
 * gives every test a fresh app: its singletons otherwise keep the previous test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** One per Robolectric sandbox, whose app classes read fondo.server when they load. */
    protected static WallpaperServer server;

    static {
        try {
            // The static block runs when this class loads in each sandbox, so the property is set
            // before any test builds an activity.
            server = WallpaperServer.start(0);
            System.setProperty("fondo.server", server.getRoot());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void freshApp() throws Exception {
        // Each listed class must declare a static field named exactly instance, or
        // getDeclaredField throws and every test fails; setting it to null keeps the next lookup
        // from reusing the previous test's object.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, DatabaseManager.class,
                RequestManager.class, RecentWallpaperFragment.class, PopularWallpaperFragment.class,
                CategoryFragment.class, CategoryWallpaperFragment.class, FavoritesFragment.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The image loader is shared as well; destroying it when initialised lets the next init
        // apply a fresh configuration instead of being ignored.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        // These static fields outlive activities, so they are put back to their start values
        // before each test.
        MainActivity.categoryIndex = 1;
        MainActivity.interstitialAd = null;
        AdManager.adSize = null;
        SettingsLists.wallpapers.clear();
        SettingsLists.favorites.clear();
    }

    /**
     * Runs the main looper, with its clock, until the condition holds: replies from the server
     * arrive on other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time, not looper time, so a condition that never holds
        // fails after real seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper clock 50 ms ahead and runs the tasks that fall due; the
            // short real sleep gives background threads time to post replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs tasks that are already due, so work queued together with the awaited
        // change is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the steps with the server stopped, then starts it again on its port. */
    protected static <T> T withServerDown(Supplier<T> steps) throws IOException {
        // The port is kept so the restart reuses it: the app holds the root read from
        // fondo.server, and a new port would leave it pointing elsewhere.
        int port = server.getPort();
        server.stop();
        try {
            return steps.get();
        } finally {
            // The restart sits in finally, so it happens even if steps throws; the static field is
            // replaced, so later getPort and stop calls act on the new server.
            server = WallpaperServer.start(port);
        }
    }

    /** Taps a view and lets its ripple (250 ms) end: ripples report the tap after it. */
    protected static void click(View view) {
        view.performClick();
        // 300 ms of looper time outlasts the 250 ms ripple, so the click listener has run by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected static Drawer drawer(MainActivity activity) {
        // Reads MainActivity's private field by name; renaming that field breaks every caller.
        return ReflectionHelpers.getField(activity, "drawer");
    }
}
