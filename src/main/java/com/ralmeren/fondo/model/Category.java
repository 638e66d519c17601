/*
 * Carries a category from the JSON reply, through Gson, and between screens as a Parcelable. Gson
 * fills the annotated fields, and selected holds state that exists only in memory and in the
 * parcel.
 */
package com.ralmeren.fondo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A wallpaper category read by Gson. Premium categories come locked.
 */
public final class Category implements Parcelable {

    @SerializedName("id")
    @Expose
    int id;

    @SerializedName("name")
    @Expose
    String name;

    @SerializedName("count")
    @Expose
    String count;

    @SerializedName("cover")
    @Expose
    String cover;

    @SerializedName("locked")
    @Expose
    boolean locked;

    /**
     * Not read from the reply; it is set through setSelected and survives parcelling.
     */
    boolean selected;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            Category category = new Category();
            category.id = in.readInt();
            category.name = in.readString();
            category.count = in.readString();
            category.cover = in.readString();
            // Booleans travel as ints: 1 reads back as true and any other value as false.
            category.locked = in.readInt() == 1;
            category.selected = in.readInt() == 1;
            return category;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(count);
        dest.writeString(cover);
        // locked and selected are written as 1 or 0 so that createFromParcel's == 1 test restores
        // them.
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }
}
