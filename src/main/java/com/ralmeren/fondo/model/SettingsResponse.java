/*
 * Gson shape of the FAQ reply: its faqs array becomes a list of QaPair items, null when the key is
 * absent.
 */
package com.ralmeren.fondo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralmeren.fondo.activity.settings.item.QaPair;

import java.util.List;

/**
 * Reply of get_faqs.
 */
public final class SettingsResponse {

    @SerializedName("faqs")
    @Expose
    List<QaPair> items;

    public List<QaPair> getItems() {
        return items;
    }
}
