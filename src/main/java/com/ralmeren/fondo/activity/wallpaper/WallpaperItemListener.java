package com.ralmeren.fondo.activity.wallpaper;

import android.support.v7.widget.AppCompatImageButton;

import com.ralmeren.fondo.model.Wallpaper;

/**
 * Callbacks from a wallpaper list for a tap on an item and for a tap on its favorite button.
 */
public interface WallpaperItemListener {

    void onItemSelected(Wallpaper wallpaper, int index);

    void onItemAction(Wallpaper wallpaper, AppCompatImageButton favoriteButton, int position);
}
