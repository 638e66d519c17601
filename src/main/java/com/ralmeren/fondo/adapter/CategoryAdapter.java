/*
 * Binds a list of categories into rows that show the name, a wallpaper count and a cover image,
 * and passes row taps and lock-button taps to a WallpaperActionListener. The list it displays is
 * the same object as SettingsLists.favorites, so setCategories refills that shared list in place
 * and then redraws. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createHolder and bind.
 */
package com.ralmeren.fondo.adapter;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.wallpaper.WallpaperActionListener;
import com.ralmeren.fondo.model.Category;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.util.SettingsLists;
import com.ralmeren.fondo.util.Utils;

import java.util.List;
import java.util.Locale;

public final class CategoryAdapter extends RecyclerView.Adapter {

   private List<Category> categories;
   private Context context;
   private WallpaperActionListener listener;

   public CategoryAdapter(Context context, WallpaperActionListener listener) {
      this.context = context;
      // Only the reference is stored, not a copy, so changes made through setCategories also
      // appear wherever SettingsLists.favorites is read, and the reverse holds too.
      this.categories = SettingsLists.favorites;
      this.listener = listener;
   }

   /**
    * Fills one row from the category at position; each click listener captures that category, so a
    * tap reports the category the row held when it was bound.
    */
   public void bind(CategoryAdapter.CategoryViewHolder holder, final int position) {
      final Category category = this.getCategory(position);
      holder.setName(category.getName());

      String format = "%s wallpapers";
      // The count is a string, and only exactly "0" or "1" selects the singular form: "1" gives "1
      // wallpaper" and "12" gives "12 wallpapers".
      if(category.getCount().equalsIgnoreCase("0") || category.getCount().equalsIgnoreCase("1")) {
         format = "%s wallpaper";
      }
      // The text is formatted with a fixed English locale rather than the device default.
      holder.setCount(String.format(new Locale("en"), format, category.getCount()));
      holder.loadCover(category.getName(), category.getCover());
      holder.view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            listener.onCategoryClicked(category);
         }
      });
      // 8 is View.GONE. For non-premium users the lock button stays and its taps go to
      // onLockClicked, while taps on the row go to onCategoryClicked.
      if(AppPreferences.getInstance(context).isPremium()) {
         holder.lockButton.setVisibility(8);
      } else {
         holder.lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               listener.onLockClicked(category);
            }
         });
      }
   }

   @Override
   public int getItemCount() {
      return this.categories.size();
   }

   /**
    * Copies the new items into the existing list, which is the shared favorites list, instead of
    * swapping the reference, then redraws every row.
    */
   public void setCategories(List<Category> list) {
      this.categories.clear();
      this.categories.addAll(list);
      this.notifyDataSetChanged();
   }

   public CategoryAdapter.CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
      // Each row uses the item_premium_ layout; passing false leaves attaching the view to parent
      // to RecyclerView.
      View view = LayoutInflater.from(this.context).inflate(R.layout.item_premium_, parent, false);
      return new CategoryAdapter.CategoryViewHolder(view, this.context);
   }

   public Category getCategory(int position) {
      return this.categories.get(position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bind((CategoryAdapter.CategoryViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createHolder(parent, viewType);
   }

   /**
    * Looks up the cover, name text, count text and lock button once for each inflated row view, so
    * later binds can reuse them.
    */
   static class CategoryViewHolder extends RecyclerView.ViewHolder {

      Context context;
      AppCompatImageView cover;
      TextView nameText, countText;
      FloatingActionButton lockButton;
      View view;

      public CategoryViewHolder(View view, Context context) {
         super(view);
         this.view = view;
         this.context = context;

         cover = (AppCompatImageView) view.findViewById(R.id.iVCategoryCover);
         lockButton = (FloatingActionButton) view.findViewById(R.id.fabLock);

         nameText = (TextView) view.findViewById(R.id.tVCategoryName);
         countText = (TextView) view.findViewById(R.id.tVWallpaperCount);
      }

      public void setName(String name) {
         this.nameText.setText(name);
      }

      public void loadCover(String name, String cover) {
         // Delegates to Utils.loadTypedImage, passing the category name along with the cover value
         // and null as the last argument.
         Utils.loadTypedImage(this.context, name, cover, this.cover, null);
      }

      public void setCount(String count) {
         countText.setText(count);
      }
   }
}
