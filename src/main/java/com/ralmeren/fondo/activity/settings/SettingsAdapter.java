/*
 * Renders setting rows for a RecyclerView from a list of SettingItem, inflating one shared row
 * layout for every item and showing or hiding its parts by item type. bindItem fills a row and
 * attaches a ripple-complete callback that forwards the item and its position to the
 * SettingsClickListener, then flips checkbox rows locally. Checkbox state is read from
 * AppPreferences at bind time, so rebinding through setItems reflects the stored values.
 */
package com.ralmeren.fondo.activity.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.settings.item.SettingItem;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.widgets.RippleView;

import java.util.List;

/**
 * Adapter to handle setting item.
 */
public class SettingsAdapter extends RecyclerView.Adapter {
    /**
     * Current activity context
     */
    private Context context;

    /**
     * All item list
     */
    private List<SettingItem> items;

    /**
     * Receives each completed row tap, header rows included.
     */
    private SettingsClickListener listener;

    /**
     * View holder for the item.
     */
    static class SettingsViewHolder extends RecyclerView.ViewHolder {
        RippleView ripple;
        LinearLayout detailLayout;
        TextView titleView;
        TextView descView;
        TextView headerView;
        CheckBox checkBox;
        View divider;

        public SettingsViewHolder(View itemView) {
            super(itemView);

            ripple = (RippleView) itemView.findViewById(R.id.rVWallOfTheDay);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.lLSettingsDetail);
            titleView = (TextView) itemView.findViewById(R.id.setting_title);
            descView = (TextView) itemView.findViewById(R.id.setting_descp);
            headerView = (TextView) itemView.findViewById(R.id.tVSettingsHeader);
            checkBox = (CheckBox) itemView.findViewById(R.id.settingsCheckBox);
            divider = itemView.findViewById(R.id.divider);
            // The checkbox only mirrors state; making it unclickable leaves taps to the ripple
            // row, which drives both the toggle and the listener.
            checkBox.setClickable(false);
        }
    }

    public SettingsAdapter(Context context, List<SettingItem> settingItems, SettingsClickListener listener) {
        this.context = context;
        this.items = settingItems;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every row reports the default view type, so all rows share one holder type and the
        // viewType passed to createHolder goes unused.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SettingsViewHolder) holder, position);
    }

    /**
     * To bind the view with every data
     *
     * @param holder   view holder
     * @param position item position
     */
    public void bindItem(final SettingsViewHolder holder, final int position) {
        // Views are recycled, so each branch sets the visibility of every part it touches. Headers
        // show only headerView, plain rows show title and summary, and checkbox rows also show the
        // checkbox with its stored value.
        final SettingItem item = items.get(position);
        switch (item.getType()) {
            case CHECKBOX:
                if ("Wall Of The Day".equalsIgnoreCase(item.getTitle())) {
                    holder.checkBox.setChecked(AppPreferences.getInstance(context).isWallOfTheDay());
                } else if ("All Notifications".equalsIgnoreCase(item.getTitle())) {
                    holder.checkBox.setChecked(AppPreferences.getInstance(context).isNewWallpaper());
                }
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.headerView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.getTitle());
                holder.descView.setText(item.getSummary());
                break;
            case SIMPLE:
                holder.checkBox.setVisibility(View.GONE);
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.headerView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.getTitle());
                holder.descView.setText(item.getSummary());
                break;
            case HEADER:
                holder.checkBox.setVisibility(View.GONE);
                holder.detailLayout.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
                holder.headerView.setText(item.getTitle());
                break;
        }

        // The click listener runs first, then a checkbox row flips its own box to match. The
        // CHECKBOX case falls into SIMPLE's break, and header rows do nothing more here. The
        // position passed is the one captured at bind time.
        holder.ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView ripple) {
                listener.onItemClick(item, position);
                switch (item.getType()) {
                    case CHECKBOX:
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                        } else {
                            holder.checkBox.setChecked(true);
                        }
                    case SIMPLE:
                        break;
                }
            }
        });
    }

    /**
     * To bind the given item with the data
     *
     * @param items items responses
     */
    public void setItems(List<SettingItem> items) {
        // Empties and refills, in place, the list given to the constructor, so the caller's list
        // object changes too; passing the adapter's own list would empty it before the copy. Every
        // row is then rebound.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * To initialize the view holder value
     *
     * @param parent   Parent view group to be handled
     * @param viewType View type of the adapter
     * @return specific view holder values
     */
    public SettingsViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates item_settings with attachToRoot false, because RecyclerView attaches the row
        // view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_settings, parent, false);
        SettingsViewHolder viewHolder = new SettingsViewHolder(itemView);
        return viewHolder;
    }
}
