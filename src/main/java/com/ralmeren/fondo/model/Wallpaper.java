/*
 * Holds one wallpaper as Gson read it from the JSON reply, and carries it between screens as a
 * Parcelable with its Category nested. Size, dimension and download count arrive as strings and
 * stay strings, and only downloadCount can be replaced after parsing. DatabaseManager also stores
 * the whole object as JSON, so renaming a serialized field changes what saved favourites read
 * back.
 */
package com.ralmeren.fondo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper read by Gson. url and thumb are paths under the image server.
 */
public final class Wallpaper implements Parcelable {

    /**
     * The favourites table uses this as its primary key, and all lookups, saves and deletes match
     * on it.
     */
    @SerializedName("wallpaper_id")
    @Expose
    String wallpaperId;

    @SerializedName("name")
    @Expose
    String name;

    @SerializedName("url")
    @Expose
    String url;

    @SerializedName("thumb")
    @Expose
    String thumb;

    @SerializedName("size")
    @Expose
    String size;

    @SerializedName("dimension")
    @Expose
    String dimension;

    @SerializedName("download_count")
    @Expose
    String downloadCount;

    @SerializedName("copyright_title")
    @Expose
    String copyrightTitle;

    @SerializedName("copyright_url")
    @Expose
    String copyrightUrl;

    @SerializedName("category")
    @Expose
    Category category;

    /**
     * Reads must match writeToParcel field for field; category comes last as a nested parcelable.
     */
    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.wallpaperId = in.readString();
            wallpaper.name = in.readString();
            wallpaper.url = in.readString();
            wallpaper.thumb = in.readString();
            wallpaper.size = in.readString();
            wallpaper.dimension = in.readString();
            wallpaper.downloadCount = in.readString();
            wallpaper.copyrightTitle = in.readString();
            wallpaper.copyrightUrl = in.readString();
            // Category's class loader lets the nested CREATOR be found; a null category written by
            // writeParcelable reads back as null.
            wallpaper.category = in.readParcelable(Category.class.getClassLoader());
            return wallpaper;
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    public String getWallpaperId() {
        return wallpaperId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSize() {
        return size;
    }

    public String getDimension() {
        return dimension;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    /**
     * The only setter, so the count can be replaced on the same object without parsing it again.
     */
    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getCopyrightTitle() {
        return copyrightTitle;
    }

    public String getCopyrightUrl() {
        return copyrightUrl;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wallpaperId);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(size);
        dest.writeString(dimension);
        dest.writeString(downloadCount);
        dest.writeString(copyrightTitle);
        dest.writeString(copyrightUrl);
        // The flags are passed on so that Category's writeToParcel gets the same write context.
        dest.writeParcelable(category, flags);
    }
}
