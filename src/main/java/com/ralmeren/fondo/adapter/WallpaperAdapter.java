/*
 * Feeds a RecyclerView a mixed list of Wallpaper rows and AdManager ad slots, and picks the row
 * layout from each item's class. Wallpaper rows show a thumbnail with a favorite or lock button,
 * except that position 0 can be drawn as a large panel with a Ken Burns image when highlightFirst
 * is set. Favorite state is read from the database helper on every bind, so rebinding a row
 * refreshes its icon. The inner view holder reads the adapter's items directly and routes taps to
 * a WallpaperItemListener. A static list of image URIs, shared by all instances, limits the
 * fade-in animation to the first time each image is shown.
 */
package com.ralmeren.fondo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.activity.wallpaper.WallpaperItemListener;
import com.ralmeren.fondo.model.AdManager;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.network.ApiUrls;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.storage.DatabaseManager;
import com.ralmeren.fondo.util.Utils;
import com.ralmeren.fondo.widgets.RippleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * Shared by every adapter instance and wrapped with Collections.synchronizedList; entries are
    * only added, one per distinct URI that finished loading into the Ken Burns view, and nothing
    * in this class removes them.
    */
   static final List<String> loadedUrls;
   /**
    * A raw list that mixes Wallpaper and AdManager objects; the element's class decides the view
    * type, and the casts in binding and tap handling depend on that.
    */
   private List items;
   private HashMap<String, Integer> indexById;
   private Context context;
   /**
    * When true, ordinary rows show the lock icon in place of the favorite state.
    */
   private boolean locked;
   private WallpaperItemListener listener;
   /**
    * Queried with existsWallpaper on every wallpaper bind to choose the favorite icon.
    */
   private DatabaseManager.DatabaseHelper premiumState;
   /**
    * When true, position 0 is bound as the large wall-of-day panel instead of a thumbnail.
    */
   private boolean highlightFirst;

   static {
      loadedUrls = Collections.synchronizedList(new LinkedList());
   }

   public WallpaperAdapter(Context context, WallpaperItemListener listener) {
      this.items = new ArrayList();
      this.indexById = new HashMap();
      this.context = context;
      this.locked = false;
      this.listener = listener;
      this.premiumState = DatabaseManager.getInstance(context).getHelper();
   }

   /**
    * Same as the two-argument constructor, but sets the lock state up front.
    */
   public WallpaperAdapter(Context context, WallpaperItemListener listener, boolean locked) {
      this.items = new ArrayList();
      this.indexById = new HashMap();
      this.context = context;
      this.locked = locked;
      this.listener = listener;
      this.premiumState = DatabaseManager.getInstance(context).getHelper();
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   // Ads use view type 2, wallpapers view type 1
   @Override
   public int getItemViewType(int position) {
      int type;
      if(this.items.get(position) instanceof AdManager) {
         type = 2;
      } else {
         type = 1;
      }
      return type;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      Object result;
      // getItemViewType returns type 2 only for AdManager items; every other type gets a wallpaper
      // row.
      if(type == 2) {
         result = LayoutInflater.from(this.context).inflate(R.layout.item_native_express_ad, parent, false);
         result = new WallpaperAdapter.AdViewHolder((View)result);
      } else {
         result = LayoutInflater.from(this.context).inflate(R.layout.item_list_wallpaper, parent, false);
         result = new WallpaperAdapter.WallpaperViewHolder((View)result, listener);
      }

      return (RecyclerView.ViewHolder)result;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if(this.getItemViewType(position) == 2) {
         WallpaperAdapter.AdViewHolder adHolder = (WallpaperAdapter.AdViewHolder)holder;

         try {
            // Premium users get an emptied slot set to GONE (8), so it takes no space while its
            // holder stays in the list.
            if(AppPreferences.getInstance(this.context).isPremium()) {
               adHolder.adContainer.removeAllViews();
               adHolder.adContainer.setVisibility(8);
            } else {
               adHolder.adContainer.setVisibility(0);
               AdManager ad = (AdManager)this.items.get(position);
               // The banner is created on first bind and kept on the AdManager, so later binds
               // reuse the same view; loadBanner needs an Activity, and if context is not one the
               // cast throws and the catch below hides the slot.
               if(ad.getAdView() == null) {
                  ad.loadBanner((Activity)this.context);
               }

               ViewGroup container = adHolder.adContainer;
               container.removeAllViews();
               // A view can have only one parent, so a banner still attached to a container from
               // an earlier bind is detached first; otherwise addView would throw
               // IllegalStateException.
               if(ad.getAdView().getParent() != null) {
                  ((ViewGroup)ad.getAdView().getParent()).removeAllViews();
               }

               container.addView(ad.getAdView());
            }
         } catch (Exception e) {
            e.printStackTrace();
            adHolder.adContainer.setVisibility(8);
         }
      } else {
         Wallpaper wallpaper = (Wallpaper)this.items.get(position);
         WallpaperAdapter.WallpaperViewHolder wallpaperHolder = (WallpaperAdapter.WallpaperViewHolder)holder;
         // Position 0 under highlightFirst uses the large panel: an empty thumb falls back to the
         // full image chosen by category name, otherwise the thumb is loaded into the Ken Burns
         // view.
         if(position == 0 && this.highlightFirst) {
            if(TextUtils.isEmpty(wallpaper.getThumb())) {
               wallpaperHolder.loadWallpaperImage(wallpaper.getCategory().getName(), wallpaper.getUrl());
            } else {
               wallpaperHolder.loadBackground(wallpaper.getThumb());
            }

            // The show methods set all three views each time, because a holder bound at position 0
            // can later be reused for an ordinary row and the reverse.
            wallpaperHolder.showWallOfDay();
            boolean isFavorite = this.premiumState.existsWallpaper(wallpaper.getWallpaperId());
            wallpaperHolder.setWallFavoriteIcon(isFavorite);
         } else {
            wallpaperHolder.showThumbnail();
            // Ordinary rows load the thumb if there is one, else the category-typed full image,
            // both into the small thumbnail view.
            if(TextUtils.isEmpty(wallpaper.getThumb())) {
               wallpaperHolder.loadWallpaper(wallpaper.getCategory().getName(), wallpaper.getUrl());
            } else {
               wallpaperHolder.loadThumbnail(wallpaper.getThumb());
            }

            boolean isFavorite = this.premiumState.existsWallpaper(wallpaper.getWallpaperId());
            wallpaperHolder.setFavoriteIcon(isFavorite, this.locked);
         }
      }
   }

   /**
    * Replaces the contents without calling any notify method, so the RecyclerView shows the new
    * list only after a later notify call.
    */
   public void setWallpapers(List<Wallpaper> list) {
      this.items.clear();
      this.items.addAll(list);
   }

   /**
    * Finds the first Wallpaper whose id matches, ignoring case, and rebinds only that row with
    * notifyItemChanged so its favorite icon is re-read from the database; the list itself is
    * unchanged.
    */
   public void removeWallpaper(Wallpaper wallpaper) {
      byte start = 0;
      if(this.items.size() != 0) {
         Iterator iterator = this.items.iterator();

         int counter = start;
         while(true) {
            // index counts every entry, ads included; with [wallpaper a, ad, wallpaper b], a match
            // on b gives 2.
            int index = counter;
            if(!iterator.hasNext()) {
               break;
            }

            Object item = iterator.next();
            if(item instanceof Wallpaper && ((Wallpaper)item).getWallpaperId().equalsIgnoreCase(wallpaper.getWallpaperId())) {
               this.notifyItemChanged(index);
               break;
            }

            ++counter;
         }

      }
   }

   /**
    * items shrinks before notifyItemRemoved is called with the same position.
    */
   public void deleteWallpaper(Wallpaper wallpaper) {
      byte start = 0;
      if(this.items.size() != 0) {
         Iterator iterator = this.items.iterator();

         int counter = start;
         while(true) {
            int index = counter;
            if(!iterator.hasNext()) {
               break;
            }

            Object item = iterator.next();
            if(item instanceof Wallpaper && ((Wallpaper)item).getWallpaperId().equalsIgnoreCase(wallpaper.getWallpaperId())) {
               this.removeWallpaperAt(index);
               this.notifyItemRemoved(index);
               // Leaving the loop at once is required: after removeWallpaperAt changes the list,
               // the iterator's next() would throw ConcurrentModificationException.
               break;
            }

            ++counter;
         }

      }
   }

   public void setHighlightFirst(boolean highlightFirst) {
      this.highlightFirst = highlightFirst;
   }

   public void addWallpaper(Wallpaper wallpaper) {
      // Appends and announces that single insertion; if the add brings the size to 5, position 4
      // is notified.
      this.items.add(wallpaper);
      if(this.items.size() > 0) {
         this.notifyItemInserted(this.items.size() - 1);
      }
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   @Override
   public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
      super.onViewDetachedFromWindow(holder);
   }

   /**
    * Empties the whole list, ad entries included, and redraws everything.
    */
   public void clearWallpapers() {
      this.items.clear();
      this.notifyDataSetChanged();
   }

   /**
    * The int argument selects List.remove(int index); an out-of-range position throws, the
    * exception is swallowed and the list stays unchanged.
    */
   public void removeWallpaperAt(int position) {
      try {
         this.items.remove(position);
      } catch (Exception e) {
         ;
      }
   }

   /**
    * A non-static inner class, so it can read the adapter's items and context; one item view holds
    * both the thumbnail layout and the wall-of-day layout.
    */
   class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RippleView.OnRippleCompleteListener {

      AppCompatImageView thumbnail;
      KenBurnsView kenBurnsView;
      RelativeLayout wallOfDayLayout;
      RippleView wallpaperRipple;
      RippleView wallOfDayRipple;
      ImageButton favoriteButton;
      ImageButton wallFavoriteButton;
      AppCompatImageView wallOfDayImage;
      WallpaperItemListener listener;

      public WallpaperViewHolder(View itemView, WallpaperItemListener listener) {
         super(itemView);
         this.listener = listener;

         thumbnail = (AppCompatImageView) itemView.findViewById(R.id.iVWallpaperThumbnail);
         kenBurnsView = (KenBurnsView) itemView.findViewById(R.id.kbView);
         wallOfDayLayout = (RelativeLayout) itemView.findViewById(R.id.rLWallOfTheDay);
         wallpaperRipple = (RippleView) itemView.findViewById(R.id.rLWallpaper);
         wallOfDayRipple = (RippleView) itemView.findViewById(R.id.rVWallOfTheDay);
         favoriteButton = (ImageButton) itemView.findViewById(R.id.fabFavorite);
         wallFavoriteButton = (ImageButton) itemView.findViewById(R.id.fabWallFavorite);
         wallOfDayImage = (AppCompatImageView) itemView.findViewById(R.id.ivWallOfDay);

         favoriteButton.setOnClickListener(this);
         wallFavoriteButton.setOnClickListener(this);
         wallpaperRipple.setOnRippleCompleteListener(this);
         wallOfDayRipple.setOnRippleCompleteListener(this);
      }

      @Override
      public void onComplete(RippleView rippleView) {
         // getAdapterPosition returns -1 when the holder no longer maps to a position, for example
         // after its item was removed but before layout runs; such taps are dropped.
         int index = this.getAdapterPosition();
         if(index != -1) {
            int viewId = rippleView.getId();
            if(viewId == R.id.rLWallpaper || viewId == R.id.rVWallOfTheDay) {
               // The instanceof check keeps an ad entry at that index from reaching the listener.
               if(items.get(index) instanceof Wallpaper) {
                  listener.onItemSelected((Wallpaper)items.get(index), index);
               }
            }
         }
      }

      public void loadThumbnail(String url) {
         Utils.loadImage(context, url, thumbnail, null);
      }

      public void loadWallpaper(String categoryName, String url) {
       Utils.loadTypedImage(context, categoryName, url, thumbnail, null);
      }

      /**
       * The lock wins: when isLocked is true the lock icon is shown whatever isFavorite says.
       */
      public void setFavoriteIcon(boolean isFavorite, boolean isLocked) {
         if(!isLocked) {
            if(isFavorite) {
               favoriteButton.setImageResource(R.drawable.fav_2);
            } else {
               favoriteButton.setImageResource(R.drawable.fav_1);
            }
         } else if(isLocked) {
            favoriteButton.setImageResource(R.drawable.lock);
         }
      }

      public void loadBackground(String url) {
         // Utils.buildFullUrl turns the thumb path into the URL that is loaded.
         String fullUrl = Utils.buildFullUrl(url);

         ImageLoader.getInstance().displayImage(fullUrl, this.kenBurnsView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String uri, View view) {
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
               if(bitmap != null) {
                  ImageView imageView = (ImageView)view;

                  // Fade in only the first time an image is shown
                  if(!loadedUrls.contains(uri)) {
                     FadeInBitmapDisplayer.animate(imageView, 500);
                     loadedUrls.add(uri);
                  }
               }

               // Completion swaps the static wall-of-day image for the Ken Burns view even when
               // the bitmap is null.
               wallOfDayImage.setVisibility(8);
               kenBurnsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
               kenBurnsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            @Override
            public void onLoadingStarted(String uri, View view) {
               // Both the start and a failure set CENTER_INSIDE on the Ken Burns view.
               kenBurnsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
         });
      }

      public void loadWallpaperImage(String categoryName, String url) {
         String imageUrl;
         // The categories waves and blur, in any letter case, load from getServerUrl() plus the
         // raw path, so "Blur" with "a.jpg" gives getServerUrl() + "a.jpg"; every other category
         // goes through Utils.buildUploadUrl.
         if(!"waves".equalsIgnoreCase(categoryName) && !"blur".equalsIgnoreCase(categoryName)) {
            imageUrl = Utils.buildUploadUrl(url);
         } else {
            imageUrl = ApiUrls.getInstance().getServerUrl() + url;
         }

         ImageLoader.getInstance().displayImage(imageUrl, this.kenBurnsView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String uri, View view) {
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
               if(bitmap != null) {
                  ImageView imageView = (ImageView)view;
                  // Applies the same fade-once rule as loadBackground, checked against the shared
                  // loadedUrls.
                  if(!loadedUrls.contains(uri)) {
                     FadeInBitmapDisplayer.animate(imageView, 500);
                     loadedUrls.add(uri);
                  }
               }

               wallOfDayImage.setVisibility(8);
               kenBurnsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
               kenBurnsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            @Override
            public void onLoadingStarted(String uri, View view) {
               kenBurnsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
         });
      }

      public void setWallFavoriteIcon(boolean isFavorite) {
         if(isFavorite) {
            wallFavoriteButton.setImageResource(R.drawable.fav_2);
         } else {
            wallFavoriteButton.setImageResource(R.drawable.fav_1);
         }
      }

      @Override
      public void onClick(View view) {
         // As in onComplete, -1 means the holder has no current position, and the tap is ignored.
         int index = this.getAdapterPosition();

         if(index != -1) {
            int resourceId = view.getId();
            if(resourceId == R.id.fabFavorite || resourceId == R.id.fabWallFavorite) {
               if(items.get(index) instanceof Wallpaper) {
                  com.ralmeren.fondo.model.Wallpaper wallpaper = (Wallpaper)items.get(index);
                  // The cast needs the clicked button to be an AppCompatImageButton at runtime;
                  // the index passed along is the adapter position, which counts ad entries.
                  listener.onItemAction(wallpaper, (AppCompatImageButton) view, index);
               }
            }
         }
      }

      public void showThumbnail() {
         this.favoriteButton.setVisibility(View.VISIBLE);
         this.wallpaperRipple.setVisibility(View.VISIBLE);
         this.wallOfDayLayout.setVisibility(View.GONE);
      }

      public void showWallOfDay() {
         this.favoriteButton.setVisibility(View.GONE);
         this.wallpaperRipple.setVisibility(View.GONE);
         this.wallOfDayLayout.setVisibility(View.VISIBLE);
      }
   }
   /**
    * The item view is itself the CardView, which serves directly as the container the banner is
    * added to.
    */
   class AdViewHolder extends RecyclerView.ViewHolder {
      CardView adContainer;
      AdViewHolder(View itemView) {
         super(itemView);
         this.adContainer = (CardView)itemView;
      }
   }
}
