/*
 * Keeps favourite wallpapers in a one-table SQLite database behind an app-wide singleton, and all
 * reads and writes go through the nested helper. A favourite is stored as its wallpaper id plus
 * the whole Wallpaper serialized by Gson, so no column per field is needed and the category comes
 * back with it. Saving an id that is already there replaces its row, so a wallpaper is never
 * listed twice.
 */
package com.ralmeren.fondo.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ralmeren.fondo.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite wallpapers, kept in SQLite. Each row holds the whole wallpaper, category included,
 * as JSON under its id.
 */
public final class DatabaseManager {

    private static DatabaseManager instance;
    private final DatabaseHelper helper;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    public static final class DatabaseHelper extends SQLiteOpenHelper {

        private static final String TABLE = "favorites";
        private final Gson gson = new Gson();

        DatabaseHelper(Context context) {
            // Schema version 1; onCreate runs only when the database file does not yet exist.
            super(context, "fondo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // wallpaper_id is the primary key, and CONFLICT_REPLACE in saveWallpaper collides on
            // it.
            db.execSQL("CREATE TABLE " + TABLE
                    + " (wallpaper_id TEXT PRIMARY KEY, wallpaper TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public void saveWallpaper(Wallpaper wallpaper) {
            ContentValues values = new ContentValues();
            values.put("wallpaper_id", wallpaper.getWallpaperId());
            values.put("wallpaper", gson.toJson(wallpaper));
            // SQLite's replace deletes the old row and inserts a new one with a new rowid, so a
            // wallpaper saved again moves to the end of getAllWallpapers.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

        public void deleteWallpaper(String wallpaperId) {
            getWritableDatabase().delete(TABLE, "wallpaper_id = ?", new String[]{wallpaperId});
        }

        public boolean existsWallpaper(String wallpaperId) {
            // Only the id column is fetched, and moveToFirst is true exactly when a matching row
            // exists.
            Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"wallpaper_id"},
                    "wallpaper_id = ?", new String[]{wallpaperId}, null, null, null);
            try {
                return cursor.moveToFirst();
            } finally {
                // The cursor closes in finally even if the query result throws on access.
                cursor.close();
            }
        }

        /**
         * In the order they were added.
         */
        public List<Wallpaper> getAllWallpapers() {
            List<Wallpaper> wallpapers = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"wallpaper"},
                    null, null, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    // Each row is parsed back into a Wallpaper by the same Gson instance that
                    // wrote it.
                    wallpapers.add(gson.fromJson(cursor.getString(0), Wallpaper.class));
                }
            } finally {
                cursor.close();
            }
            return wallpapers;
        }
    }
}
