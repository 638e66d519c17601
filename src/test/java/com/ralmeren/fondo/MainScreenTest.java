/*
 * Builds the main activity through Robolectric's full start-up and checks the state it opens in:
 * the toolbar title, the tab count, the pager position and eight drawer items found by consecutive
 * identifiers.
 */
package com.ralmeren.fondo;

import android.support.v7.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.ralmeren.fondo.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsToolbarFourTabsOnExploreAndTheDrawer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Explore", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(4, activity.getTabLayout().getTabCount());
        // Index 1 is the second of the four pages, not the first.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        Drawer drawer = drawer(activity);
        for (long id = 65410L; id <= 65417L; id++) {
            assertNotNull(drawer.getDrawerItem(id));
        }
    }
}
