/*
 * Describes one row of a settings list by its ItemType, a title and a summary. The summary stays
 * null when the two-argument constructor is used, so readers of getSummary must allow for that.
 */
package com.ralmeren.fondo.activity.settings.item;

public final class SettingItem {

    ItemType type;

    String title;

    String summary;

    public SettingItem(ItemType type, String title) {
        this.type = type;
        this.title = title;
    }

    public SettingItem(ItemType type, String title, String summary) {
        this.type = type;
        this.title = title;
        this.summary = summary;
    }

    public ItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
