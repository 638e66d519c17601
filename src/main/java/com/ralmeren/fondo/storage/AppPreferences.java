/*
 * Wraps one private SharedPreferences file behind a process-wide singleton that holds the
 * application context. Each flag has an enable and disable pair that writes with apply, so the
 * disk write is asynchronous but later reads see the new value at once. Premium is off by default
 * and both notification topics are on until disabled.
 */
package com.ralmeren.fondo.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: premium status, the two notification topics and how often the long-press
 * hint has been shown.
 */
public final class AppPreferences {

    private static final String PREMIUM = "premium";
    private static final String WALL_OF_THE_DAY = "wall_of_the_day";
    private static final String NEW_WALLPAPER = "new_wallpaper";
    private static final String SET_NOTIFICATION_COUNT = "set_notification_count";
    /**
     * The long-press hint on the wallpaper screen is shown this many times, then no more.
     */
    private static final int SET_NOTIFICATION_LIMIT = 3;

    private static AppPreferences instance;
    private final SharedPreferences preferences;

    /**
     * synchronized so that two threads calling it first cannot build two instances; the
     * application context means no activity is kept alive by the singleton.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("fondo_preferences", Context.MODE_PRIVATE);
    }

    public boolean isPremium() {
        return preferences.getBoolean(PREMIUM, false);
    }

    public void enablePremium() {
        preferences.edit().putBoolean(PREMIUM, true).apply();
    }

    public void disablePremium() {
        preferences.edit().putBoolean(PREMIUM, false).apply();
    }

    public boolean isWallOfTheDay() {
        return preferences.getBoolean(WALL_OF_THE_DAY, true);
    }

    public void enableWallOfTheDay() {
        preferences.edit().putBoolean(WALL_OF_THE_DAY, true).apply();
    }

    public void disableWallOfTheDay() {
        preferences.edit().putBoolean(WALL_OF_THE_DAY, false).apply();
    }

    public boolean isNewWallpaper() {
        return preferences.getBoolean(NEW_WALLPAPER, true);
    }

    public void enableNewWallpaper() {
        preferences.edit().putBoolean(NEW_WALLPAPER, true).apply();
    }

    public void disableNewWallpaper() {
        preferences.edit().putBoolean(NEW_WALLPAPER, false).apply();
    }

    public boolean shouldShowSetNotification() {
        // True while the stored count is below 3: with counts 0, 1 and 2 the hint shows, and after
        // the third increment it stops.
        return preferences.getInt(SET_NOTIFICATION_COUNT, 0) < SET_NOTIFICATION_LIMIT;
    }

    public void incrementSetNotificationCount() {
        // Starts from 0 when the key is unset and adds one; nothing caps it, and values past the
        // limit keep the hint off.
        preferences.edit().putInt(SET_NOTIFICATION_COUNT,
                preferences.getInt(SET_NOTIFICATION_COUNT, 0) + 1).apply();
    }
}
