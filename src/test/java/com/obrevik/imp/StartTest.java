package com.obrevik.imp;

import android.support.v4.view.ViewPager;

import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsAndShowsItsTabs() {
        assertNull(IMPApplication.getInitException());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean holds() {
                return activity.viewPager != null && activity.viewPager.getAdapter() != null;
            }
        });
        String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.nav_drawer_items_login);
        ViewPager pager = activity.viewPager;
        assertTrue(pager.getAdapter().getCount() > 1);
        System.out.println(screenTexts(activity));
    }
}
