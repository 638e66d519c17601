/*
 * Gson shape shared by all wallpaper list replies: a wallpapers array of Wallpaper objects, null
 * when the key is absent.
 */
package com.ralmeren.fondo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the wallpaper lists: by date, by downloads and by category.
 */
public final class WallpapersResponse {

    @SerializedName("wallpapers")
    @Expose
    List<Wallpaper> wallpapers;

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }
}
