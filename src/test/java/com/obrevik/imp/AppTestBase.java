/*
 * Provides the shared Robolectric setup for the app tests: a StubServer started once per test
 * class on PORT, a TestApp that clears the app's singleton managers before each fresh application
 * starts, and polling helpers that run the main looper while replies arrive on other threads.
 * serveOtherData moves the server onto edited data and sets otherData, so the @After method
 * serveShippedData restarts it on its usual data before the next test. waitFor and settle both
 * loop over turn, which idles the main looper and sleeps 20 ms. texts and screenTexts read what
 * the visible views show.
 */
package com.obrevik.imp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.iainconnor.objectcache.CacheManager;
import com.obrevik.client.android.manager.LocationManager;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.SearchActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in server on this machine's loopback (assets/network.xml: port 8089). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.TestApp.class)
public abstract class AppTestBase {

    /** The server's port: network.xml's 8089, or -Dstub.port=N to run beside another test run. */
    protected static final int PORT = Integer.getInteger("stub.port", 8089);
    /**
     * Shared by every test of a class and replaced by serveOtherData and serveShippedData, so read
     * it each time rather than keeping a reference.
     */
    protected static StubServer server;

    /**
     * The app's managers (and the disk cache) are process singletons; each test starts a fresh application.
     * The device's key store is played by KeyStoreStandIn.
     */
    public static class TestApp extends com.obrevik.imp.application.IMPApplication {
        @Override
        public void onCreate() {
            // Each listed class must declare a static field named "instance"; reset nulls it so
            // the next use builds a fresh one for this application. A class without that field
            // makes onCreate throw a RuntimeException.
            for (Class<?> c : new Class<?>[]{UIManager.class, ApiManager.class, CurrencyManager.class,
                    BasketManager.class, PictureManager.class, LocationManager.class, CacheManager.class}) {
                reset(c);
            }
            // Installed before super.onCreate so the application's own start already uses
            // KeyStoreStandIn.
            KeyStoreStandIn.install();
            super.onCreate();
            // With the default 8089 nothing changes. For any other port the API configuration is
            // pointed at PORT, and the currency, which super.onCreate already requested from the
            // default port, is requested again.
            if (PORT != 8089) {
                ApiManager.getApiConfiguration().setApiPort(PORT);
                restartCurrency(this);
            }
        }

        /** Asks the server for its currency again, as at a start. */
        static void restartCurrency(android.content.Context c) {
            // Nulling the instance first makes init build a new CurrencyManager instead of keeping
            // the old one; checked exceptions from init are rethrown unchecked so callers need no
            // throws clause.
            reset(CurrencyManager.class);
            try {
                CurrencyManager.init(c);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * getDeclaredField finds only fields declared on c itself, not inherited ones; set(null,
         * null) works because the field is static.
         */
        private static void reset(Class<?> c) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @BeforeClass
    public static void startServer() {
        // One server per test class; stopServer stops it after the class's last test.
        server = StubServer.start(PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * True from a serveOtherData call until the next serveShippedData; static because the server
     * is.
     */
    private static boolean otherData;

    public interface DataChange {
        void apply(ObjectNode data);
    }

    /** Restarts the server on a copy of its data file that the change edits, as another shop's data. */
    protected static void serveOtherData(DataChange change) throws Exception {
        // Always reads the usual data file, so changes from an earlier serveOtherData call in the
        // same test are not carried over.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode data = (ObjectNode) mapper.readTree(StubServer.dataFile());
        change.apply(data);
        File file = File.createTempFile("shop", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, data);
        // The old server must stop first because the new one takes the same port. The system
        // property tells StubServer.start which file to load; it is cleared in finally so that
        // later starts load the usual file again, even if this start throws.
        server.stop();
        System.setProperty("stubserver.data", file.getPath());
        try {
            server = StubServer.start(PORT);
        } finally {
            System.clearProperty("stubserver.data");
        }
        // Set only after the new server started.
        otherData = true;
    }

    /** Every person of the data named Berg: a search for "berg" finds more people than a result group shows. */
    protected static void serveBergFamily() throws Exception {
        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                // path yields an empty node when "people" is absent, so the loop then does
                // nothing; each entry must be a JSON object for the cast.
                for (JsonNode person : data.path("people")) {
                    ((ObjectNode) person).put("last", "Berg");
                }
            }
        });
    }

    @After
    public void serveShippedData() {
        // Tests that kept the usual data pay no restart.
        if (otherData) {
            server.stop();
            server = StubServer.start(PORT);
            otherData = false;
        }
    }

    /** The main screen once its tabs are built, with the storage permission request it starts taken off. */
    protected static ActivityController<MainActivity> mainWithTabs() {
        // The tabs are built after setup returns, so the pager and its adapter are awaited.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        final MainActivity main = controller.get();
        waitFor(new Condition() {
            public boolean holds() {
                return main.viewPager != null && main.viewPager.getAdapter() != null;
            }
        });
        // Each call removes one started intent, so the empty loop drains the queue; later
        // getNextStartedActivity calls see only activities started after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the storage permission request
        }
        return controller;
    }

    /**
     * Android hands an intent for the main screen to the running one, which the manifest declares singleTask.
     * Robolectric plays no launch modes: the test checks the declaration and delivers the intent.
     */
    protected static void deliverToMain(ActivityController<MainActivity> main, Intent intent) throws Exception {
        // These checks prove the manifest sends the intent to MainActivity and declares it
        // singleTask, which is what makes handing it straight to newIntent match a device.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(MainActivity.class.getName(), pm.resolveActivity(intent, 0).activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0).launchMode);
        main.newIntent(intent);
    }

    /** Types a search, waits out the typing pause and the reply, and taps the first group's "show all" row. */
    protected static ListView allSearchResults(final SearchActivity a, String query) {
        // Advancing the main looper's clock by 1 s passes the typing pause, so the search request
        // is sent.
        a.onQueryTextChange(query);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final String showAll = a.getString(R.string.label_show_more);
        // Holds once group 0 exists and its last child row shows the "show more" label;
        // getChildView with a null convertView builds a new row on each check.
        waitFor(new Condition() {
            public boolean holds() {
                ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.expandable_result);
                ExpandableListAdapter adapter = groups == null ? null : groups.getExpandableListAdapter();
                return adapter != null && adapter.getGroupCount() > 0 && texts(adapter.getChildView(0,
                        adapter.getChildrenCount(0) - 1, true, null, groups)).contains(showAll);
            }
        });
        ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.expandable_result);
        // The last child is the "show all" row: a group with 4 children gives index 3.
        // getFlatListPosition turns the packed (group 0, child 3) into the list position that
        // performItemClick expects.
        int more = groups.getExpandableListAdapter().getChildrenCount(0) - 1;
        groups.performItemClick(groups.getExpandableListAdapter().getChildView(0, more, true, null, groups),
                groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, more)), 0);
        // Gives the full result list time to arrive and be drawn.
        settle(300);
        return (ListView) a.findViewById(android.R.id.list);
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    protected static void waitFor(Condition c) {
        // Caps the wait at 20 s of wall time; fail throws, which ends the loop. The closing idle
        // runs tasks posted by the callback that made the condition true.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            turn();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets replies arrive for a while and runs their callbacks. */
    protected static void settle(long millis) {
        // Unlike waitFor, this always takes at least millis of wall time, even if nothing arrives.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            turn();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void turn() {
        // idle runs only what is due now; the 20 ms sleep gives background threads time to post
        // their replies. An interrupt is rethrown unchecked.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first, each parent's text before its children's.
     */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there; empty texts
        // are left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the visible views after a layout pass of the screen (lists make their rows when laid out). */
    protected static List<String> screenTexts(Activity a) {
        // Measuring and laying out at an exact 1080×1920 makes lists create their row views for
        // texts to find; rows that would fall below 1920 px are not created and so not read.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(root);
    }
}
