/*
 * Top-level Gson shape of the category list reply: one categories array of Category objects; the
 * list is null when the key is missing.
 */
package com.ralmeren.fondo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of get_all_categories.
 */
public final class CategoryResponse {

    @SerializedName("categories")
    @Expose
    List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
