package com.ralmeren.fondo.activity.wallpaper;

import com.ralmeren.fondo.model.Category;

/**
 * Callbacks for when a wallpaper is saved or deleted. Each one receives the wallpaper's category.
 */
public interface WallpaperActionListener {

    void onWallpaperSaved(Category category);

    void onWallpaperDeleted(Category category);
}
