package com.ralmeren.fondo.activity.settings;

import com.ralmeren.fondo.activity.settings.item.SettingItem;

/**
 * Click listener to perform setting click events
 */
public interface SettingsClickListener {

    /**
     * Called when a row's ripple completes, before the adapter flips a checkbox row. Position is
     * the index captured at bind time.
     */
    void onItemClick(SettingItem settingItem, int position);

}
