/*
 * Tests the explore list, which PopularWallpaperFragment holds, and the popular list, which
 * RecentWallpaperFragment holds. It covers their order and ad-slot positions, pull to refresh, the
 * grid and list layouts, banner and native ads shown only to unpaid users, error and empty states
 * with retry, and an interstitial every seventh opened wallpaper. rows turns an adapter's private
 * items into ids, and reply builds a server-shaped reply that is fed straight to onResponse.
 * startAndLoad waits until both lists have rows, and openWallpaper builds the wallpaper screen
 * from the intent a tapped row starts.
 */
package com.ralmeren.fondo;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.activity.wallpaper.WallpaperActivity;
import com.ralmeren.fondo.adapter.WallpaperAdapter;
import com.ralmeren.fondo.fragment.PopularWallpaperFragment;
import com.ralmeren.fondo.fragment.RecentWallpaperFragment;
import com.ralmeren.fondo.model.AdManager;
import com.ralmeren.fondo.model.Wallpaper;
import com.ralmeren.fondo.widgets.LinearLayoutManagerWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsAndAdsTest extends AppTestBase {

    /**
     * The server's twelve wallpapers in explore order with the ad slot at index 5, thirteen rows
     * in all; POPULAR puts its slot at index 4.
     */
    private static final List<String> EXPLORE =
            Arrays.asList("6", "12", "9", "4", "2", "ad", "10", "8", "1", "11", "3", "7", "5");
    private static final List<String> POPULAR =
            Arrays.asList("10", "5", "9", "1", "ad", "7", "3", "12", "4", "6", "8", "2", "11");

    /** Wallpaper ids of a list's rows, "ad" for an ad slot. */
    private static List<String> rows(WallpaperAdapter adapter) {
        List<String> ids = new ArrayList<>();
        // AdManager entries mark ad slots; every other entry is cast to Wallpaper, so any third
        // type would throw.
        for (Object item : (List<?>) ReflectionHelpers.getField(adapter, "items")) {
            ids.add(item instanceof AdManager ? "ad" : ((Wallpaper) item).getWallpaperId());
        }
        return ids;
    }

    /** A list reply holding these wallpapers, in this order. */
    private static JSONObject reply(List<String> ids) throws Exception {
        JSONArray wallpapers = new JSONArray();
        for (String id : ids) {
            // Entries carry only an id and one shared thumb path, enough for the adapter to build
            // rows.
            wallpapers.put(new JSONObject().put("wallpaper_id", id)
                    .put("thumb", "/uploads/thumbs/green_hills.png"));
        }
        return new JSONObject().put("wallpapers", wallpapers);
    }

    private static MainActivity startAndLoad() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both pages are created when the activity starts, so both lists load at once.
        waitFor(() -> PopularWallpaperFragment.getInstance().getAdapter().getItemCount() > 0
                && RecentWallpaperFragment.getInstance().getAdapter().getItemCount() > 0);
        return activity;
    }

    /** Pulls the list down: the swipe layout calls its registered refresh listener. */
    private static void pullToRefresh(View page) throws Exception {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefresh);
        // setRefreshing does not notify the listener, so the private mListener is called by hand,
        // as a real pull would; the wait then lasts until the fragment ends the refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    private static boolean showsText(View view, String text) {
        // Depth-first search for a TextView with exactly this text; isShown also requires every
        // ancestor to be visible.
        if (view instanceof TextView && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the second row of the explore list and opens the wallpaper screen it asks for. */
    private static WallpaperActivity openWallpaper(MainActivity activity) {
        RecyclerView list = PopularWallpaperFragment.getInstance().getView()
                .findViewById(R.id.rvMessages);
        // Position 1 must already be laid out. Robolectric does not launch started activities, so
        // the intent is taken and the screen is built from it; not finishing shows it accepted the
        // extras.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rLWallpaper));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        return screen;
    }

    @Test
    public void exploreTabListsNewestFirstWithAdSlotAndRefreshes() throws Exception {
        MainActivity activity = startAndLoad();
        PopularWallpaperFragment explore = PopularWallpaperFragment.getInstance();

        // The pager starts on page 1, the explore list.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(EXPLORE, rows(explore.getAdapter()));
        // Position 5 is the ad slot, and the adapter gives ad rows view type 2.
        assertEquals(2, explore.getAdapter().getItemViewType(5));
        RecyclerView list = explore.getView().findViewById(R.id.rvMessages);
        SwipeRefreshLayout swipe = explore.getView().findViewById(R.id.swipeRefresh);
        // At the top the list cannot scroll up, so a pull would refresh; after 500 px it can, so a
        // pull would scroll the list instead.
        assertFalse(swipe.canChildScrollUp());
        list.scrollBy(0, 500);
        assertTrue(swipe.canChildScrollUp());

        pullToRefresh(explore.getView());
        // A finished refresh shows the latest-wallpaper message somewhere in the window and keeps
        // the same order.
        waitFor(() -> showsText(activity.getWindow().getDecorView(),
                activity.getString(R.string.latest_wallpaper_message)));
        assertEquals(EXPLORE, rows(explore.getAdapter()));
    }

    @Test
    public void popularTabListsMostDownloadedFirstWithAdSlotAndRefreshes() throws Exception {
        MainActivity activity = startAndLoad();
        activity.getTabLayout().getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecentWallpaperFragment popular = RecentWallpaperFragment.getInstance();

        assertEquals("Popular", activity.getTitle().toString());
        assertEquals(POPULAR, rows(popular.getAdapter()));
        assertEquals(2, popular.getAdapter().getItemViewType(4));

        pullToRefresh(popular.getView());
        waitFor(() -> showsText(activity.getWindow().getDecorView(),
                activity.getString(R.string.latest_wallpaper_message)));
        assertEquals(POPULAR, rows(popular.getAdapter()));

        // The reply order reversed with the ad removed, for example 11, 2, 8 first; after
        // onResponse the adapter follows that order and puts the slot back at index 4.
        List<String> reordered = new ArrayList<>(POPULAR);
        reordered.remove("ad");
        Collections.reverse(reordered);
        popular.onResponse(reply(reordered), "getAllWallpaperList");
        reordered.add(4, "ad");
        waitFor(() -> rows(popular.getAdapter()).equals(reordered));
    }

    @Test
    public void gridAndListViewsSwitchFromTheListMenu() {
        MainActivity activity = startAndLoad();
        RecyclerView list = PopularWallpaperFragment.getInstance().getView()
                .findViewById(R.id.rvMessages);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_list, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManagerWrapper);
        assertTrue(list.getChildCount() > 0);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_grid, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void adsShowBannersAndListSlotsToNonPremiumUsersOnly() throws Exception {
        MainActivity activity = startAndLoad();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        RecyclerView list = PopularWallpaperFragment.getInstance().getView()
                .findViewById(R.id.rvMessages);
        // Scrolling to the slot gives it a holder; its first child is the native ad view.
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup slot = (ViewGroup) list.findViewHolderForAdapterPosition(5).itemView;
        assertTrue(slot.getChildAt(0) instanceof NativeExpressAdView);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        WallpaperActivity screen = openWallpaper(activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        ViewGroup nativeAd = screen.findViewById(R.id.llAdView);
        assertTrue(nativeAd.getChildAt(0) instanceof NativeExpressAdView);

        // After the purchase, a newly opened wallpaper screen hides its banner and leaves the
        // native ad container empty.
        activity.onPurchased(true);
        screen = openWallpaper(activity);
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.llAdView)).getChildCount());
    }

    @Test
    public void adSlotsFollowEachListsOffsetsAndNoneForPremiumUsers() throws Exception {
        MainActivity activity = startAndLoad();
        List<String> ids = new ArrayList<>();
        // Thirty wallpapers give 33 rows: explore slots sit at 5, 16 and 27, and popular slots at
        // 4, 15 and 26, eleven rows apart.
        for (int id = 1; id <= 30; id++) {
            ids.add("" + id);
        }
        JSONObject reply = reply(ids);
        PopularWallpaperFragment explore = PopularWallpaperFragment.getInstance();
        RecentWallpaperFragment popular = RecentWallpaperFragment.getInstance();
        explore.onResponse(reply, "getAllWallpaperList");
        popular.onResponse(reply, "getAllWallpaperList");
        waitFor(() -> explore.getAdapter().getItemCount() == 33
                && popular.getAdapter().getItemCount() == 33);
        List<String> exploreRows = rows(explore.getAdapter());
        List<String> popularRows = rows(popular.getAdapter());
        for (int i = 0; i < 33; i++) {
            assertEquals("explore " + i, i == 5 || i == 16 || i == 27, "ad".equals(exploreRows.get(i)));
            assertEquals("popular " + i, i == 4 || i == 15 || i == 26, "ad".equals(popularRows.get(i)));
        }

        // After the purchase, a refresh reloads the server's twelve wallpapers and inserts no
        // slot.
        activity.onPurchased(true);
        pullToRefresh(explore.getView());
        pullToRefresh(popular.getView());
        List<String> exploreNoAds = new ArrayList<>(EXPLORE);
        exploreNoAds.remove("ad");
        List<String> popularNoAds = new ArrayList<>(POPULAR);
        popularNoAds.remove("ad");
        assertEquals(exploreNoAds, rows(explore.getAdapter()));
        assertEquals(popularNoAds, rows(popular.getAdapter()));
    }

    @Test
    public void listsShowRetryOnServerErrorOrEmptyReplyAndRetryReloads() throws Exception {
        // The activity is built while the server is stopped, so both first loads fail; the wait
        // stays inside steps so the error views appear before the restart.
        withServerDown(() -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            View explorePage = PopularWallpaperFragment.getInstance().getView();
            View popularPage = RecentWallpaperFragment.getInstance().getView();
            waitFor(() -> explorePage.findViewById(R.id.rLNoState).getVisibility() == View.VISIBLE
                    && popularPage.findViewById(R.id.rLNoState).getVisibility() == View.VISIBLE);
            return null;
        });
        for (View page : new View[]{PopularWallpaperFragment.getInstance().getView(),
                RecentWallpaperFragment.getInstance().getView()}) {
            assertEquals("Could not load wallpapers",
                    ((TextView) page.findViewById(R.id.tVStateMessage)).getText().toString());
            TextView retry = page.findViewById(R.id.btnStateAction);
            assertEquals("Retry", retry.getText().toString());
            assertEquals(View.GONE, page.findViewById(R.id.rvMessages).getVisibility());
            // Retry is tapped after the server is back, so both lists reload their thirteen rows
            // and the error view hides.
            retry.performClick();
        }
        waitFor(() -> PopularWallpaperFragment.getInstance().getAdapter().getItemCount() == 13
                && RecentWallpaperFragment.getInstance().getAdapter().getItemCount() == 13);
        assertEquals(EXPLORE, rows(PopularWallpaperFragment.getInstance().getAdapter()));
        assertEquals(POPULAR, rows(RecentWallpaperFragment.getInstance().getAdapter()));
        View explorePage = PopularWallpaperFragment.getInstance().getView();
        assertEquals(View.GONE, explorePage.findViewById(R.id.rLNoState).getVisibility());
        assertEquals(View.VISIBLE, explorePage.findViewById(R.id.rvMessages).getVisibility());

        // An empty reply shows the same state view and hides the list; the asserts need no wait,
        // so onResponse updates the views on the calling thread.
        PopularWallpaperFragment.getInstance()
                .onResponse(new JSONObject("{\"wallpapers\":[]}"), "getAllWallpaperList");
        assertEquals(View.VISIBLE, explorePage.findViewById(R.id.rLNoState).getVisibility());
        assertEquals(View.GONE, explorePage.findViewById(R.id.rvMessages).getVisibility());
    }

    @Test
    public void interstitialShowsOnEverySeventhWallpaperOpenedForNonPremiumUsers() {
        MainActivity activity = startAndLoad();
        int[] shown = {0};
        // The subclass reports itself loaded and counts show calls, so no real ad is needed.
        MainActivity.interstitialAd = new InterstitialAd(activity) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown[0]++;
            }
        };
        List<Integer> shownAt = new ArrayList<>();
        // Fourteen opens: the counter may start at any point of its cycle, so the first show falls
        // within the first seven and the second comes exactly seven opens later.
        for (int opened = 1; opened <= 14; opened++) {
            openWallpaper(activity);
            // At most one show happens per open, so a rise in the counter marks the open number at
            // which it showed.
            if (shown[0] > shownAt.size()) {
                shownAt.add(opened);
            }
        }
        assertEquals(2, shownAt.size());
        assertTrue(shownAt.get(0) <= 7);
        assertEquals(7, shownAt.get(1) - shownAt.get(0));

        activity.onPurchased(true);
        // Seven more opens would reach another show for an unpaid user; with premium the count
        // stays at 2.
        for (int opened = 1; opened <= 7; opened++) {
            openWallpaper(activity);
        }
        assertEquals(2, shown[0]);
    }
}
