package com.ralmeren.fondo.activity.wallpaper;

import com.ralmeren.fondo.model.Category;

/**
 * Callbacks from the category list for a tap on a category and for a tap on its lock.
 */
public interface WallpaperActionListener {

    void onCategoryClicked(Category category);

    void onLockClicked(Category category);
}
