/*
 * Shows a list of question-and-answer pairs, one row per QaPair, with the question as the title
 * and the answer as the description. The adapter owns its own list, and setItems replaces that
 * list in full before redrawing. All rows share one view type, because getItemViewType only defers
 * to the default.
 */
package com.ralmeren.fondo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.settings.item.QaPair;

import java.util.ArrayList;
import java.util.List;

public final class FaqAdapter extends RecyclerView.Adapter {

   private Context context;
   private List<QaPair> items;

   public FaqAdapter(Context context) {
      this.context = context;
      // Starts empty, so getItemCount returns 0 until setItems is called.
      this.items = new ArrayList();
   }

   @Override
   public int getItemViewType(int position) {
      return super.getItemViewType(position);
   }

   public void bind(FaqAdapter.FaqViewHolder holder, int position) {
      // RecyclerView supplies positions below getItemCount, so get stays within items.
      QaPair qapair = items.get(position);
      holder.title.setText(qapair.getQuestion());
      holder.description.setText(qapair.getAnswer());
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   /**
    * Clears and refills the owned list, so the caller's list reference is not kept;
    * notifyDataSetChanged then rebinds every row.
    */
   public void setItems(List<QaPair> list) {
      this.items.clear();
      this.items.addAll(list);
      this.notifyDataSetChanged();
   }

   public FaqAdapter.FaqViewHolder createHolder(ViewGroup parent, int viewType) {
      View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_faq, parent, false);
      return new FaqAdapter.FaqViewHolder(inflate);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bind((FaqAdapter.FaqViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   /**
    * Looks up the title and description text views once for each inflated item_faq view.
    */
   static class FaqViewHolder extends RecyclerView.ViewHolder {

      TextView title, description;

      public FaqViewHolder(View itemView) {
         super(itemView);

         title = (TextView) itemView.findViewById(R.id.setting_title);
         description = (TextView) itemView.findViewById(R.id.setting_descp);
      }
   }
}
