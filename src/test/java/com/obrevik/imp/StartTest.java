/*
 * Checks the first start of the main activity. Once the pager has an adapter, its tab titles must
 * start with the featured tab and the promotion's tab, continue with drawer menu entries that
 * include the basket, and the news texts must then appear on screen. Waiting is done by polling
 * conditions rather than by fixed sleeps.
 */
package com.obrevik.imp;

import android.support.v4.view.PagerAdapter;

import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTabsThePromotionAndTheNews() {
        // Fails early if the application's initialisation threw, before any activity is built on
        // top of it.
        assertNull(IMPApplication.getInitException());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean holds() {
                // Both the pager and its adapter are set asynchronously, so the titles are read
                // only after this holds.
                return activity.viewPager != null && activity.viewPager.getAdapter() != null;
            }
        });
        PagerAdapter adapter = activity.viewPager.getAdapter();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabs.add(String.valueOf(adapter.getPageTitle(i)));
        }
        List<String> menu = Arrays.asList(activity.getResources().getStringArray(R.array.nav_drawer_items_login));
        assertEquals(activity.getString(R.string.menuitem_featured), tabs.get(0));
        // the promotion fetched at the first start takes its tab under the server's display name
        assertEquals(IMPApplication.getPromotionModel().getDisplayName(), tabs.get(1));
        assertEquals("Offers", tabs.get(1));
        // Every tab after the first two must carry a title from the logged-in drawer menu array,
        // and the failing title is the assertion message.
        for (String tab : tabs.subList(2, tabs.size())) {
            assertTrue(tab, menu.contains(tab));
        }
        assertTrue(tabs.contains(activity.getString(R.string.menuitem_basket)));

        // the tabs are shown 2 s after they are built
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The news is filled in only after the delay above, so its texts are polled for instead of
        // read once.
        waitFor(new Condition() {
            public boolean holds() {
                return screenTexts(activity).contains("Visit the Harbour Theatre");
            }
        });
        assertTrue(screenTexts(activity).contains("Grieg season"));
    }
}
