/*
 * Runs the app inside one Robolectric test and reports what its main screen shows. The server
 * address must be published in a system property before the activity is built. The main looper's
 * clock is then driven until the open page's list has rows. Private fields of the activity and the
 * list adapter are read by reflection to print the title, tabs, first list rows and drawer
 * entries. Finally the window is drawn repeatedly while the clock advances, and the last frame is
 * saved as a PNG.
 */
package com.ralmeren.fondo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.ralmeren.fondo.activity.main.MainActivity;
import com.ralmeren.fondo.model.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import server.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. Starts the wallpaper server's replacement on a
 * loopback port, points the app at it (fondo.server), launches the launcher activity, prints what
 * the main screen shows and writes a screenshot to target/fondo-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 is passed rather than a fixed number, and getRoot reports the address the app is
        // then pointed at.
        WallpaperServer server = WallpaperServer.start(0);
        // This must come before buildActivity, because the app classes read fondo.server when they
        // load.
        System.setProperty("fondo.server", server.getRoot());
        System.out.println("Server: " + server.getRoot());
        // setup drives the activity through create, start, resume and visible; server replies
        // arrive later on other threads, so the list is not ready yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = waitForList(activity);
        // drawer is a private field of MainActivity, read by its exact name.
        Drawer drawer = ReflectionHelpers.getField(activity, "drawer");

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.getTabLayout();
        // The tabs show icons only, so their names come from this array, which must follow the tab
        // order; with four entries it covers at most four tabs.
        int[] pages = {R.string.popular, R.string.explore, R.string.premium, R.string.favriote};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + " (icon): " + activity.getString(pages[i])
                    + (i == activity.getViewPager().getCurrentItem() ? " (open)" : ""));
        }
        // items is the adapter's private list; only the first eight entries are printed, and any
        // entry that is not a Wallpaper prints as an ad slot.
        List<?> items = ReflectionHelpers.getField(list.getAdapter(), "items");
        for (int i = 0; i < Math.min(8, items.size()); i++) {
            Object item = items.get(i);
            System.out.println("List " + i + ": " + (item instanceof Wallpaper
                    ? ((Wallpaper) item).getName() + " (" + ((Wallpaper) item).getCategory().getName() + ")"
                    : "[ad slot]"));
        }
        for (IDrawerItem item : drawer.getDrawerItems()) {
            print("Drawer: ", item);
            // Rows without children return null here; children are printed one level deep with a
            // wider indent.
            if (item.getSubItems() != null) {
                for (Object sub : item.getSubItems()) {
                    print("Drawer:   ", (IDrawerItem) sub);
                }
            }
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty rounds of drawing and then 50 ms of looper time advance the clock by one second
        // in total, so delayed work such as animations and image loads can finish.
        for (int i = 0; i < 20; i++) {
            decor.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One more draw captures the state reached after the last idle.
        decor.draw(new Canvas(bitmap));
        File png = new File("target/fondo-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static RecyclerView waitForList(MainActivity activity) throws InterruptedException {
        // Up to 300 rounds, each 50 ms of looper time plus 10 ms of real sleep: a 15 s clock limit
        // and at least 3 s of real time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The open page's fragment is taken from the pager adapter; its view stays null until
            // it has been created, which is why it is checked for null below.
            View page = ((android.support.v4.app.FragmentPagerAdapter) activity.getViewPager().getAdapter())
                    .getItem(activity.getViewPager().getCurrentItem()).getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.rvMessages);
            // The list counts as loaded only once an adapter is attached and holds at least one
            // item, that is, once a server reply has been applied.
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                return list;
            }
            // The real sleep lets network threads post their replies, which the next idle then
            // runs.
            Thread.sleep(10);
        }
        // Reaching this point means 300 rounds passed without rows.
        throw new IllegalStateException("the open list never loaded");
    }

    private static void print(String prefix, IDrawerItem item) {
        // Only items that are Nameable and have a name print; their text is resolved against the
        // application, so resource-based names work too.
        if (item instanceof Nameable && ((Nameable) item).getName() != null) {
            System.out.println(prefix + ((Nameable) item).getName().getText(
                    org.robolectric.RuntimeEnvironment.getApplication()));
        }
    }
}
