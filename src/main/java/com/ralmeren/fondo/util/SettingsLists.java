package com.ralmeren.fondo.util;

import com.ralmeren.fondo.activity.settings.item.ItemType;
import com.ralmeren.fondo.activity.settings.item.SettingItem;
import com.ralmeren.fondo.model.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists and values shared between screens.
 */
public final class SettingsLists {

    /**
     * The free categories shown in the drawer, sorted by name.
     */
    public static List<Category> wallpapers = new ArrayList<>();

    /**
     * The premium categories shown on the premium tab.
     */
    public static List<Category> favorites = new ArrayList<>();

    /**
     * The title of the last tab shown, restored when a category screen closes.
     */
    public static String lastCategory;

    /**
     * The rows of the information screen, matched by title in SettingsActivity.onItemClick.
     */
    public static List<SettingItem> aboutSettings = new ArrayList<>(Arrays.asList(
            new SettingItem(ItemType.SIMPLE, "Share FONDO", "Tell your friends about the app."),
            new SettingItem(ItemType.SIMPLE, "Send Feedback", "Tell us what you think."),
            new SettingItem(ItemType.SIMPLE, "FAQ", "Frequently asked questions."),
            new SettingItem(ItemType.SIMPLE, "About", "Fondo: open source licences")));
}
