package com.ralmeren.fondo.activity.wallpaper;

import android.support.v7.widget.AppCompatImageButton;

import com.ralmeren.fondo.model.Wallpaper;

/**
 * Callbacks from a wallpaper list for a tap on an item and for an action on its popup menu.
 */
public interface WallpaperItemListener {

    void onItemSelected(Wallpaper wallpaper, int index);

    void onItemAction(Wallpaper wallpaper, AppCompatImageButton popupMenu, int position);
}
