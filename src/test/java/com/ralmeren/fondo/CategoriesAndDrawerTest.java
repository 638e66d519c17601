/*
 * Tests the premium tab, locked premium categories and their purchase dialog, the drawer's tab
 * switching, category list, screens and footer, and how the premium state turns locks and ads off.
 * Every test starts through start, which fakes the Play billing service with a dynamic proxy that
 * records each product asked for and answers unpaid, then waits for the billing client's restore
 * key in the default preferences. The helpers list, row, tap and slide drive the main looper until
 * the needed rows are laid out. Names and counts asserted, such as gold with two wallpapers and
 * four free categories, come from the server's fixed data.
 */
package com.ralmeren.fondo;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.mikepenz.materialdrawer.Drawer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.activity.settings.SettingsActivity;
import com.ralmeren.fondo.fragment.CategoryFragment;
import com.ralmeren.fondo.fragment.CategoryWallpaperFragment;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.storage.AppPreferences;
import com.ralmeren.fondo.storage.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesAndDrawerTest extends AppTestBase {

    /** Products asked of the Play billing service. */
    private final List<String> billed = new ArrayList<>();

    /** Starts the main screen on a billing service that answers "unavailable" (unpaid), once
     * the billing client has read back the empty purchase history. */
    private ActivityController<MainActivity> start() {
        Binder binder = new Binder();
        Bundle unpaid = new Bundle();
        // The same Bundle answers every bundle-returning call, so every billing reply carries this
        // code.
        unpaid.putInt("RESPONSE_CODE", 3);
        Object store = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getBuyIntent")) {
                        billed.add((String) args[2]);
                    }
                    return method.getName().equals("asBinder") ? binder
                            : method.getReturnType() == int.class ? 3 : unpaid;
                });
        // attachInterface makes queryLocalInterface return the proxy, so the app's asInterface
        // call uses it directly, without parcelling.
        binder.attachInterface((IInAppBillingService) store, IInAppBillingService.class.getName());
        // Registers the binder as the answer to bindService for this intent and package, so the
        // app's billing connection reaches the fake.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), binder);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // getAll().toString() lists keys and values, so the wait ends once either contains this
        // text; tests then begin after start-up billing traffic.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(controller.get()).getAll()
                .toString().contains(".products.restored"));
        return controller;
    }

    /** Waits for this many rows, laid out. */
    private static RecyclerView list(android.support.v4.app.Fragment fragment, int rows) {
        // The fragment's view must already exist, or getView returns null and this throws.
        RecyclerView recycler = fragment.getView().findViewById(R.id.rvMessages);
        // The count must match exactly, and the last row must have a holder, meaning it is laid
        // out; with rows set to 0 the position is -1, so the wait always times out.
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == rows
                && recycler.findViewHolderForAdapterPosition(rows - 1) != null);
        return recycler;
    }

    private static View row(RecyclerView recycler, int position) {
        // Throws NullPointerException if the position is not laid out; callers reach it through
        // list or tap, which wait for that.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the drawer row of this item. */
    private static void tap(Drawer drawer, long id) {
        RecyclerView rows = drawer.getRecyclerView();
        // Only attached rows have holders, so the row is scrolled in first; the position is looked
        // up on each use because expanding an item inserts its children and shifts later rows.
        rows.scrollToPosition(drawer.getPosition(id));
        waitFor(() -> rows.findViewHolderForAdapterPosition(drawer.getPosition(id)) != null);
        click(row(rows, drawer.getPosition(id)));
    }

    /** Runs the drawer's slide: nothing draws here to compute it. */
    private static void slide(Drawer drawer) {
        // Each of the twenty rounds advances 50 ms and calls computeScroll, which normally runs
        // while drawing and moves the drawer one step toward its end position.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.getDrawerLayout().computeScroll();
        }
    }

    /** The newest dialog: the purchase dialog, showing. */
    private static MaterialDialog purchaseDialog() {
        // Fails with a cast error if the newest dialog is not a MaterialDialog, and the title
        // check fails if another dialog came last.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Premium wallpapers", dialog.getTitleView().getText().toString());
        return dialog;
    }

    /** Opens the premium category gold (wallpapers 10, 11) from the premium tab. */
    private static RecyclerView openGold(MainActivity activity) {
        // Tab 2 is the premium tab, and gold is the first of its two categories.
        activity.getTabLayout().getTabAt(2).select();
        click(row(list(CategoryFragment.getInstance(), 2), 0));
        return list(CategoryWallpaperFragment.getInstance(), 2);
    }

    private static int icon(View row) {
        // getCreatedFromResId tells which drawable resource the heart button shows: lock, fav_1 or
        // fav_2.
        return shadowOf(((ImageButton) row.findViewById(R.id.fabFavorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void premiumTabListsPremiumCategoriesOpensOneAndItsLockOffersPurchase() {
        MainActivity activity = start().get();
        activity.getTabLayout().getTabAt(2).select();
        assertEquals("Premium", activity.getTitle().toString());
        RecyclerView categories = list(CategoryFragment.getInstance(), 2);
        View gold = row(categories, 0);
        assertEquals("gold", text(gold, R.id.tVCategoryName));
        assertEquals("2 wallpapers", text(gold, R.id.tVWallpaperCount));
        assertEquals("neon", text(row(categories, 1), R.id.tVCategoryName));
        assertEquals("1 wallpaper", text(row(categories, 1), R.id.tVWallpaperCount));
        // Cover images load asynchronously, so the wait ends once a drawable has been set.
        waitFor(() -> ((ImageView) gold.findViewById(R.id.iVCategoryCover)).getDrawable() != null);
        // A cache key for the server's gold.png path shows the cover was loaded from the server
        // into the image loader's memory cache.
        assertFalse(MemoryCacheUtils.findCacheKeysForImageUri(System.getProperty("fondo.server")
                + "/uploads/covers/gold.png", ImageLoader.getInstance().getMemoryCache()).isEmpty());

        // The lock opens the purchase dialog; its positive button asks billing for fondo_premium,
        // and the unpaid answer leaves premium off.
        click(gold.findViewById(R.id.fabLock));
        click(purchaseDialog().getActionButton(DialogAction.POSITIVE));
        assertEquals(Arrays.asList("fondo_premium"), billed);
        assertFalse(AppPreferences.getInstance(activity).isPremium());

        // Tapping the locked row itself still opens the category: tabs hide and the title becomes
        // the category name in capitals.
        click(gold);
        assertEquals(View.GONE, activity.getTabLayout().getVisibility());
        assertEquals("GOLD", activity.getTitle().toString());
        list(CategoryWallpaperFragment.getInstance(), 2);
    }

    @Test
    public void lockedCategoryOffersPurchaseOnTapAndHeartAndBackRestoresTabsAndTitle() {
        MainActivity activity = start().get();
        RecyclerView wallpapers = openGold(activity);
        // In a locked category, tapping a wallpaper or its heart only offers the purchase, so no
        // screen starts and wallpaper 11 is not saved as a favourite.
        click(row(wallpapers, 0).findViewById(R.id.rLWallpaper));
        purchaseDialog().dismiss();
        click(row(wallpapers, 1).findViewById(R.id.fabFavorite));
        click(purchaseDialog().getActionButton(DialogAction.POSITIVE));
        assertEquals(Arrays.asList("fondo_premium"), billed);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(DatabaseManager.getInstance(activity).getHelper().existsWallpaper("11"));

        // One back press leaves the category and brings back the tabs and the premium title.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.getTabLayout().getVisibility());
        assertEquals("Premium", activity.getTitle().toString());
    }

    @Test
    public void drawerSwitchesTabsListsFreeCategoriesOpensScreensStoreMailAndFooterPurchase() throws Exception {
        MainActivity activity = start().get();
        Drawer drawer = drawer(activity);
        // Child 1 of the toolbar is taken as the navigation button, which depends on the toolbar's
        // child order.
        View navigation = ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1);
        click(navigation);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen());
        click(navigation);
        slide(drawer);
        assertFalse(drawer.getDrawerLayout().isDrawerVisible(Gravity.START));

        // Drawer ids 65410, 65412 and 65411 switch the pager to pages 0, 3 and 1.
        tap(drawer, 65410L);
        assertEquals(0, activity.getViewPager().getCurrentItem());
        tap(drawer, 65412L);
        assertEquals(3, activity.getViewPager().getCurrentItem());
        tap(drawer, 65411L);
        assertEquals(1, activity.getViewPager().getCurrentItem());

        // The category item's children appear only after the categories reply arrives, so the wait
        // comes before reading them.
        waitFor(() -> drawer.getDrawerItem(65413L).getSubItems() != null);
        StringBuilder names = new StringBuilder();
        for (Object item : drawer.getDrawerItem(65413L).getSubItems()) {
            names.append(((SecondaryDrawerItem) item).getName().getText()).append(' ');
        }
        assertEquals("ABSTRACT CITY NATURE WAVES ", names.toString());
        // Tapping 65413 expands it, giving its children rows; ids 1 and 2 then open CITY and
        // NATURE, with two and three wallpapers.
        tap(drawer, 65413L);
        tap(drawer, 1L);
        assertEquals("CITY", activity.getTitle().toString());
        assertEquals(View.GONE, activity.getTabLayout().getVisibility());
        list(CategoryWallpaperFragment.getInstance(), 2);
        tap(drawer, 2L);
        assertEquals("NATURE", activity.getTitle().toString());
        list(CategoryWallpaperFragment.getInstance(), 3);
        // Back from NATURE goes straight to Explore, not to CITY: one back press leaves category
        // mode whatever was opened before.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("Explore", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.getTabLayout().getVisibility());

        // 65415 and 65417 both start screens and differ in the SETTINGS_KEY flag, true and false;
        // 65414 starts the store link for this package.
        tap(drawer, 65415L);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("SETTINGS_KEY", false));
        tap(drawer, 65417L);
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("SETTINGS_KEY", true));
        tap(drawer, 65414L);
        assertEquals("market://details?id=com.ralmeren.fondo",
                shadowOf(activity).getNextStartedActivity().getDataString());
        tap(drawer, 65416L);
        // The started intent carries the mail intent in EXTRA_INTENT, which uses SENDTO with a
        // mailto address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        // The footer is shown to unpaid users, and tapping it offers the same purchase.
        click(drawer.getStickyFooter().findViewById(R.id.tVFooter));
        purchaseDialog();
    }

    @Test
    public void premiumPathStoresPremiumDropsFooterUnlocksListsAndFalseResultClearsIt() throws Exception {
        MainActivity activity = start().get();
        activity.getTabLayout().getTabAt(2).select();
        RecyclerView categories = list(CategoryFragment.getInstance(), 2);
        // onPurchased is called directly, the way the billing callback would call it; the idle
        // lets the footer and lock updates run.
        activity.onPurchased(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance(activity).isPremium());
        assertEquals(View.GONE, drawer(activity).getStickyFooter().getVisibility());
        assertEquals(View.GONE, row(categories, 0).findViewById(R.id.fabLock).getVisibility());

        // A false result clears premium again; onAlreadyOwned stores the value it is given and,
        // for true, shows the restored dialog.
        activity.onPurchased(false);
        assertFalse(AppPreferences.getInstance(activity).isPremium());
        activity.onAlreadyOwned(true);
        assertEquals("Purchase restored",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertTrue(AppPreferences.getInstance(activity).isPremium());
        activity.onAlreadyOwned(false);
        assertFalse(AppPreferences.getInstance(activity).isPremium());
    }

    @Test
    public void openLockedCategoryUnlocksOnPremiumPathSoTapOpensAndHeartSaves() {
        MainActivity activity = start().get();
        RecyclerView wallpapers = openGold(activity);
        // Before the purchase the heart shows the lock; after onPurchased(true) the open list
        // rebinds to the empty heart fav_1 without reopening.
        assertEquals(R.drawable.lock, icon(row(wallpapers, 1)));
        activity.onPurchased(true);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.fav_1, icon(row(wallpapers, 1)));

        // With premium, the row opens wallpaper 10, and the heart of row 1 saves wallpaper 11 and
        // switches to fav_2.
        click(row(wallpapers, 0).findViewById(R.id.rLWallpaper));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("10", ((Wallpaper) opened.getParcelableExtra("WALLPAPER_KEY")).getWallpaperId());
        click(row(wallpapers, 1).findViewById(R.id.fabFavorite));
        assertTrue(DatabaseManager.getInstance(activity).getHelper().existsWallpaper("11"));
        assertEquals(R.drawable.fav_2, icon(row(wallpapers, 1)));
    }

    @Test
    public void premiumUserStartsWithoutFooterBannerOrLocks() throws Exception {
        ActivityController<MainActivity> first = start();
        first.get().onPurchased(true);
        // The first activity only stores premium and is then torn down; the second one starts
        // already premium.
        first.pause().stop().destroy();

        MainActivity activity = start().get();
        // The footer is null rather than hidden, so it is never built for premium users; the
        // banner starts hidden.
        assertNull(drawer(activity).getStickyFooter());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        RecyclerView wallpapers = openGold(activity);
        assertEquals(R.drawable.fav_1, icon(row(wallpapers, 0)));
        click(row(wallpapers, 0).findViewById(R.id.rLWallpaper));
        assertEquals("10", ((Wallpaper) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra("WALLPAPER_KEY")).getWallpaperId());
    }
}
