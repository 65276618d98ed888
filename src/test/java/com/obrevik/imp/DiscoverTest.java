/*
 * Drives the browsing screens under Robolectric against the test API: featured news, event lists,
 * the top list, promotions, the find form with its map, nearby and text search, program, person
 * and venue pages, web links, tabs, the drawer, and information and social pages. Screens are
 * opened from intents built by action. Whatever a tap starts is read back with next from the
 * application's started-activity queue, then often opened to check its target. List rows exist
 * only after layout, so shown lays the window out before reading texts, and waitShown polls it
 * until replies arrive. Some tests change the served data and call ApiManager.logout so cached
 * replies are dropped.
 */
package com.obrevik.imp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.activities.ActorActivity;
import com.obrevik.imp.ui.activities.FindActivity;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.MultiActivity;
import com.obrevik.imp.ui.activities.ProgramActivity;
import com.obrevik.imp.ui.activities.SearchActivity;
import com.obrevik.imp.ui.activities.VenueActivity;
import com.obrevik.imp.ui.activities.WebViewActivity;
import com.obrevik.imp.ui.fragments.PromotionFragment;
import com.obrevik.imp.ui.fragments.SearchFragment;
import com.obrevik.imp.ui.fragments.SearchResultFragment;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.view.VenueCluster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-12 and 42-45: browse, find, map, nearby, search, program/person/venue pages, links, navigation. */
public class DiscoverTest extends AppTestBase {

    /**
     * Prefix of every app action. action and the intent checks append the name, e.g. ACTION +
     * "VENUE".
     */
    private static final String ACTION = "com.obrevik.intent.action.";

    // ------------------------------------------------------------------ helpers

    private static String str(int id) {
        // Resolves strings through the test application, so menu titles match exactly what the
        // screens compare against.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Intent action(String name) {
        return new Intent(ACTION + name);
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent next() {
        // Reads and removes the oldest activity start recorded for the whole application, so
        // starts from any screen are seen; null when none is queued. Tests drain it with while
        // (next() != null) before a tap whose result they check.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays the window out (rows of lists appear only then) and returns the texts on screen. */
    private static List<String> shown(Activity a) {
        View root = a.getWindow().getDecorView();
        // A fixed 1080 x 1920 layout gives every view a size, so adapters create the rows that
        // screenTexts then reads.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return screenTexts(a);
    }

    private static void waitShown(final Activity a, final String text) {
        try {
            // Retries shown until one text contains the wanted substring. On timeout the
            // AssertionError is replaced by one that lists what the screen showed.
            waitFor(new Condition() {
            public boolean holds() {
                for (String t : shown(a)) {
                    if (t.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
            });
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + shown(a));
        }
    }

    private static <V extends View> V find(View v, Class<V> type) {
        // Depth-first search for the first visible view of the type. A hidden match is skipped,
        // but its children are still searched.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first row of a list that shows all the texts (the header, if any, counts as row 0). */
    private static void tapRow(AbsListView list, String... wanted) {
        int i = rowOf(list, wanted);
        // Builds the row view from the adapter, so the row need not be on screen. The position and
        // item id passed to performItemClick match what a tap on that row would pass.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** The position of the first row of a list that shows all the texts, ignoring case. */
    private static int rowOf(AbsListView list, String... wanted) {
        // Collects every row's lower-cased texts so a failure lists them all. A row matches only
        // when each wanted text equals one of its texts exactly, ignoring case, not as a
        // substring.
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = new ArrayList<String>();
            for (String t : texts(list.getAdapter().getView(i, null, list))) {
                row.add(t.toLowerCase());
            }
            seen.addAll(row);
            boolean all = true;
            for (String w : wanted) {
                all &= row.contains(w.toLowerCase());
            }
            if (all) {
                return i;
            }
        }
        throw new AssertionError(Arrays.toString(wanted) + " not in " + seen);
    }

    private static MainActivity main() {
        return mainWithTabs().get();
    }

    private static void expandAll(ExpandableListView list) {
        // Expands every group so child rows become flat adapter positions that tapRow and rowOf
        // can reach.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
    }

    private static void tapDrawer(Activity a, String label) {
        // The drawer row is matched by its text, so the label must equal a row's text.
        tapRow((ListView) a.findViewById(R.id.left_drawer), label);
    }

    private static void grantLocation() {
        // Grants fine location to the app, so screens that check the permission go on to use the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void fix(double lat, double lng) {
        // Simulates a GPS fix at the given coordinates, with wall and elapsed time set to now so a
        // check on the fix's age sees it as new. The 100 ms settle lets listeners receive it.
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        settle(100);
    }

    private static void pickDate(EditText field, Calendar day) {
        // Calls the field's focus listener directly, which is how the field opens its date picker;
        // the dialog shown is then the latest one.
        field.getOnFocusChangeListener().onFocusChange(field, true);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects, so they pass unchanged. The
        // positive button then confirms the date into the field.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
    }

    /** A pull on the screen's refresh layout, once let go. */
    private static void pull(Activity a) throws Exception {
        // The listener is read by reflection from the first visible SwipeRefreshLayout and called
        // the way a released pull calls it; setRefreshing alone would not call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(find(a.getWindow().getDecorView(), SwipeRefreshLayout.class))).onRefresh();
    }

    /** The html a web view shows: loadData (not base64) reads its text as a data URL, where '%' escapes and '#' ends it. */
    private static String page(WebView w) {
        ShadowWebView.LoadDataWithBaseURL d = shadowOf(w).getLastLoadDataWithBaseURL();
        // Prefers loadDataWithBaseURL, which takes the html as is. Otherwise the loadData text is
        // cut at the first '#' and percent-decoded, so "20%25 off" reads back as "20% off".
        return d != null ? d.data : Uri.decode(shadowOf(w).getLastLoadData().data.split("#")[0]);
    }

    private static Calendar inDays(int days) {
        // Today shifted by the given number of days in the default time zone, for date picks
        // relative to now.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    // ------------------------------------------------------------------ jobs

    /** Job 1: featured news: slider with its subtitle, capital and normal news with their discounts, a venue row opens the venue page. */
    @Test
    public void featuredNewsOpenTheirItems() throws Exception {
        // Opens the featured screen through MULTI, with its menu title as the "fragment" extra
        // choosing what the screen shows.
        MultiActivity a = open(MultiActivity.class, action("MULTI").putExtra("fragment", str(R.string.menuitem_featured)));
        waitShown(a, "Visit the Harbour Theatre");
        TextView title = (TextView) a.findViewById(R.id.tvSliderTitle);
        TextView text = (TextView) a.findViewById(R.id.tvSliderText);
        // The slider moves on every 7 s; whichever slide shows, its text is its subtitle.
        assertEquals(title.getText().toString().equals("Hamlet is back") ? "New staging" : "Sofie Berg live", text.getText().toString());
        assertTrue(shown(a).contains("Grieg season"));
        ListView news = find(a.getWindow().getDecorView(), ListView.class);
        // Reads only that row's texts, so the discount must sit on the same row as its news title.
        assertTrue(texts(news.getAdapter().getView(rowOf(news, "Last-minute comedy"), null, news)).contains("Discount: 50 kr"));

        tapRow(news, "Visit the Harbour Theatre");
        Intent venue = next();
        assertEquals(ACTION + "VENUE", venue.getAction());
        // The news passes the venue under "programId"; VenueActivity maps it to "venueId".
        VenueActivity v = open(VenueActivity.class, venue);
        waitShown(v, "Harbour Theatre");
        waitShown(v, "Hamlet");

        // pulled again, the list lets its old rows go until the news are back: a scroll meets none
        shown(a);
        pull(a);
        shown(a);
        // Scrolling down and back makes the list ask for row views while the reload is pending.
        // This must not fail, and the news must return afterwards.
        news.scrollListBy(900);
        news.scrollListBy(-900);
        waitShown(a, "Grieg season");
    }

    /** Job 2: a configured event list: rows from get_event_list, a row opens the program. */
    @Test
    public void eventListOpensProgram() {
        // The "information" extra carries the resource id of the list's parameters, an int, not
        // the string itself.
        MultiActivity a = open(MultiActivity.class, action("MULTI").putExtra("fragment", str(R.string.menuitem_get_event_list1))
                .putExtra("information", R.string.get_event_list_params1));
        waitShown(a, "The Comedy of Errors");
        tapRow(find(a.getWindow().getDecorView(), ListView.class), "The Comedy of Errors");
        Intent program = next();
        assertEquals(ACTION + "PROGRAM", program.getAction());
        // The program id travels as a string extra.
        assertEquals("12", program.getStringExtra("programId"));
    }

    /** Job 2: pulled again after its end was reached, the list lets its old rows go and pages on to the new end. */
    @Test
    public void eventListPagesAfterARefresh() throws Exception {
        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                // one page of ten events
                ((ObjectNode) data.path("programs").get(4).path("events").get(1)).put("cancelled", true);
            }
        });
        // as at a start against that server
        ApiManager.logout();
        // Logging out and rebuilding the start-up state with TestApp.restartCurrency mimic a fresh
        // start, so nothing cached from the default data is reused.
        TestApp.restartCurrency(RuntimeEnvironment.getApplication());
        final MultiActivity a = open(MultiActivity.class, action("MULTI").putExtra("fragment", str(R.string.menuitem_get_event_list1))
                .putExtra("information", R.string.get_event_list_params1));
        waitShown(a, "The Comedy of Errors");
        final ListView list = find(a.getWindow().getDecorView(), ListView.class);
        list.setSelection(9); // to its end: all there is
        shown(a);
        settle(300);

        serveShippedData(); // eleven events
        shown(a);
        pull(a);
        shown(a);
        list.scrollListBy(-600); // meets no rows whose events are gone
        waitShown(a, "The Comedy of Errors");
        list.setSelection(9); // to its end again: the next page is asked for
        shown(a);
        // With ten events per page, reaching 11 rows shows that the next page was fetched after
        // the refresh rather than the old end being kept.
        waitFor(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == 11;
            }
        });
    }

    /** Job 2 in a main-screen tab: scrolled to its second page, let go by the pager and built again, it starts at the top. */
    @Test
    public void eventListTabBuiltAgainStartsAtTheTop() {
        MainActivity m = main();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the tabs are shown 2 s after they are built
        // Tab 2 holds the event list that tabList reads. setCurrentItem without smooth scrolling
        // switches at once.
        m.viewPager.setCurrentItem(2, false);
        settle(1000);
        // Selecting row 9 reaches the end of the first page, which pages on to 11 rows.
        tabList(m).setSelection(9);
        shown(m);
        settle(1000);
        assertEquals(11, tabList(m).getAdapter().getCount());
        // Moving to tab 10 lets the pager drop tab 2's view; coming back builds it again.
        m.viewPager.setCurrentItem(10, false);
        shown(m);
        m.viewPager.setCurrentItem(2, false);
        settle(1000);
        // rowOf fails unless the rebuilt list has a row for The Comedy of Errors.
        rowOf(tabList(m), "The Comedy of Errors");
    }

    private static ListView tabList(MainActivity m) {
        // Reaches the list through the pager adapter's fragment at position 2. This throws a
        // NullPointerException if that fragment's view is not created yet.
        return (ListView) ((SlidingTabAdapter) m.viewPager.getAdapter()).getItem(2).getView().findViewById(R.id.find_list);
    }

    /** Job 3: the top list is ranked; a row opens the program. */
    @Test
    public void toplistRanksPrograms() {
        MultiActivity a = open(MultiActivity.class, action("MULTI").putExtra("fragment", str(R.string.menuitem_toplist)));
        waitShown(a, "Hamlet");
        List<String> t = shown(a);
        // The rank "1" must appear as a text of its own on screen.
        assertTrue(t.toString(), t.contains("1"));
        tapRow(find(a.getWindow().getDecorView(), ListView.class), "Peer Gynt Suite");
        assertEquals("13", next().getStringExtra("programId"));
    }

    /** Job 4: promotions, opened from the drawer row (promotion not on the main screen), a venue item opens its page. */
    @Test
    public void promotionRowOpensPromotions() throws Exception {
        MainActivity m = main();
        // The flag is set on the running application after the main screen is built, before the
        // drawer row is tapped.
        setConfig("promotionOnMainScreen", false);
        tapDrawer(m, "Offers");
        Intent row = next();
        assertEquals(ACTION + "MULTI", row.getAction());
        MultiActivity a = open(MultiActivity.class, row);
        // The fragment in content_frame must be the promotion one, which shows the drawer row
        // opened the right section.
        Fragment f = a.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(f), f instanceof PromotionFragment);
        waitShown(a, "Comedy for less");
        ListView offers = find(a.getWindow().getDecorView(), ListView.class);
        // The row at index 3 holds html in a web view. page turns what was loaded back into text
        // for the comparison.
        assertEquals("<p><b>Tip:</b> students get 20% off Hamlet.</p>", page((WebView) offers.getAdapter().getView(3, null, offers).findViewById(R.id.wv_promotion)));
        tapRow(offers, "Grieg Concert Hall");
        Intent venue = next();
        // The venue intent carries a "promotion" flag set to true.
        assertTrue(venue.getBooleanExtra("promotion", false));
        VenueActivity v = open(VenueActivity.class, venue);
        waitShown(v, "Grieg Concert Hall");
        waitShown(v, "Peer Gynt Suite");
    }

    /** Job 5 and 6: find by city and dates (end before start refused), results as a list and on the map. */
    @Test
    public void findByCityAndDatesShowsListAndMap() {
        grantLocation();
        // Kept as a controller so the form can be paused before the results screen is built.
        ActivityController<MultiActivity> form = Robolectric.buildActivity(MultiActivity.class,
                action("MULTI").putExtra("fragment", str(R.string.menuitem_find))).setup();
        final MultiActivity a = form.get();
        final Button find = (Button) a.findViewById(R.id.btnFind);
        // Once replies arrive, the find button's text gains a digit (later checked against the
        // result count) and the city spinner gets more than one entry.
        waitFor(new Condition() {
            public boolean holds() {
                return find.getText().toString().matches(".*\\d.*") && ((Spinner) a.findViewById(R.id.spnCity)).getCount() > 1;
            }
        });
        Spinner city = (Spinner) a.findViewById(R.id.spnCity);
        // Looks the city up by its shown name, since positions depend on the served list; the
        // index stays -1 if Bergen is absent.
        int bergen = -1;
        for (int i = 0; i < city.getCount(); i++) {
            if ("Bergen".equals(String.valueOf(city.getItemAtPosition(i)))) {
                bergen = i;
            }
        }
        city.setSelection(bergen);
        // Spinner selection listeners run during layout, so shown is what delivers the pick. The
        // settle then gives the count request time.
        shown(a);
        settle(1000);
        // A category picked and then dropped again.
        Spinner category = (Spinner) a.findViewById(R.id.spnCategory);
        category.setSelection(1);
        shown(a);
        settle(500);
        category.setSelection(0);
        shown(a);
        settle(500);

        EditText from = (EditText) a.findViewById(R.id.etFromDate);
        EditText to = (EditText) a.findViewById(R.id.etToDate);
        pickDate(from, inDays(5));
        // An end date before the start is refused with a toast, and the end field is cleared.
        pickDate(to, inDays(3));
        assertEquals(str(R.string.alert_wrong_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", to.getText().toString());
        pickDate(to, inDays(30));
        settle(1000);
        find.performClick();
        // The find result is handed over through ObjectTransferManager under "venue_list"; once
        // that key is present, the results intent has been started.
        waitFor(new Condition() {
            public boolean holds() {
                return ObjectTransferManager.containsKey("venue_list");
            }
        });
        Intent results = next();
        assertEquals(ACTION + "FIND", results.getAction());
        // As on a device, the form pauses before the results screen is created.
        form.pause();

        ActivityController<FindActivity> rc = Robolectric.buildActivity(FindActivity.class, results).setup();
        FindActivity r = rc.get();
        // The find button's text contains the number of events on the results screen.
        assertTrue(find.getText().toString().contains(String.valueOf(r.eventList.size())));
        for (EventModel e : r.eventList) {
            assertTrue(e.getVenueName().equals("Harbour Theatre") || e.getVenueName().equals("Grieg Concert Hall"));
        }
        waitShown(r, "Hamlet");

        GoogleMap[] gm = {googleMap(r)};
        // At first there is one marker, because the two venues form one cluster.
        assertEquals(1, gm[0].getMarkers().size());
        // Two Bergen venues less than a kilometre apart form one cluster; its tap zooms in until they part.
        for (int i = 0; i < 6 && gm[0].getMarkers().size() == 1; i++) {
            gm[0].performMarkerClick(gm[0].getMarkers().get(0));
            settle(50);
        }
        assertEquals(2, gm[0].getMarkers().size());
        fix(60.3913, 5.3221);
        Marker grieg = null;
        for (Marker mk : gm[0].getMarkers()) {
            if (mk.getTitle().equals("Grieg Concert Hall")) {
                grieg = mk;
            }
        }
        gm[0].performMarkerClick(grieg);
        // The info window carries the venue name. Tapping it opens the venue page with the name as
        // venueId.
        assertTrue(texts(gm[0].getInfoWindow()).contains("Grieg Concert Hall"));
        gm[0].getInfoWindow().performClick();
        Intent venue = next();
        assertEquals(ACTION + "VENUE", venue.getAction());
        assertEquals("Grieg Concert Hall", venue.getStringExtra("venueId"));

        // A cluster tapped at street zoom spreads its venues around the spot.
        final List<VenueCluster> items = Arrays.asList(new VenueCluster("Harbour Theatre", "", new LatLng(60.3951, 5.319)),
                new VenueCluster("Grieg Concert Hall", "", new LatLng(60.3887, 5.3286)));
        // Calls explodeCluster directly with two items at the positions given. At zoom 19 the
        // Harbour Theatre marker must sit more than 0.00005 degrees of longitude away from its own
        // spot.
        r.explodeCluster(new Cluster<VenueCluster>() {
            public LatLng getPosition() {
                return items.get(0).getPosition();
            }

            public Collection<VenueCluster> getItems() {
                return items;
            }

            public int getSize() {
                return 2;
            }
        });
        gm[0].moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(items.get(0).getPosition(), 19));
        for (Marker mk : gm[0].getMarkers()) {
            if (mk.getTitle().equals("Harbour Theatre")) {
                assertTrue(Math.abs(mk.getPosition().longitude - 5.319) > 0.00005);
            }
        }
    }

    /** The results screen's map, once it is ready. */
    private static GoogleMap googleMap(FindActivity r) {
        // getMapAsync delivers the map through a callback, which stores it in the array. The 300
        // ms settle is the time allowed for it to arrive before the null check.
        final GoogleMap[] gm = new GoogleMap[1];
        for (Fragment f : r.getFragmentManager().getFragments()) {
            if (f instanceof MapFragment) {
                ((MapFragment) f).getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        gm[0] = googleMap;
                    }
                });
            }
        }
        settle(300);
        assertNotNull("no map", gm[0]);
        return gm[0];
    }

    /** Job 5 and 6: a subcategory listed beside one without a sort order finds its own events; without a location permission the map still shows the venues. */
    @Test
    public void findBySubcategoryAndMapWithoutLocationPermission() throws Exception {
        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                // Comedy has no sort order, so the form lists only Drama under Theatre
                ((ObjectNode) data.path("categories").get(0).path("subs").get(1)).put("sortOrder", 0);
            }
        });
        final MultiActivity a = open(MultiActivity.class, action("MULTI").putExtra("fragment", str(R.string.menuitem_find)));
        final Spinner category = (Spinner) a.findViewById(R.id.spnCategory);
        final Spinner sub = (Spinner) a.findViewById(R.id.spnSubCategory);
        waitFor(new Condition() {
            public boolean holds() {
                return category.getCount() > 1;
            }
        });
        // Position 1 is the first category after the spinner's first entry. Its subcategory list
        // must then offer Drama first.
        category.setSelection(1);
        shown(a);
        waitFor(new Condition() {
            public boolean holds() {
                return sub.getCount() > 1;
            }
        });
        assertEquals("Drama", sub.getItemAtPosition(1));
        sub.setSelection(1);
        shown(a);
        settle(500);
        a.findViewById(R.id.btnFind).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return ObjectTransferManager.containsKey("venue_list");
            }
        });
        // No location permission is granted in this test, yet the map must still show a venue
        // marker.
        FindActivity r = open(FindActivity.class, next());
        assertFalse(r.eventList.isEmpty());
        for (EventModel e : r.eventList) {
            assertEquals("Hamlet", e.getName());
        }

        GoogleMap gm = googleMap(r);
        assertEquals(1, gm.getMarkers().size());
        gm.performMarkerClick(gm.getMarkers().get(0));
        gm.getInfoWindow().performClick();
        assertEquals("Harbour Theatre", next().getStringExtra("venueId"));
    }

    /** Job 7: events near me; without a location fix the app asks to enable location. */
    @Test
    public void nearbyFindsEventsAroundMe() {
        grantLocation();
        MainActivity m = main();
        tapDrawer(m, str(R.string.menuitem_nearby));
        // Without a location fix, the nearby row shows the enable-location dialog and starts
        // nothing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(texts(d.getWindow().getDecorView()).contains(str(R.string.alert_message_enable_location)));
        d.dismiss();
        assertNull(next());

        fix(60.3913, 5.3221);
        tapDrawer(m, str(R.string.menuitem_nearby));
        // After a fix, the nearby search either hands results over under "isProgram" or shows a
        // toast. A toast would mean failure, so none is expected.
        waitFor(new Condition() {
            public boolean holds() {
                return ObjectTransferManager.containsKey("isProgram") || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent results = next();
        assertEquals(ACTION + "FIND", results.getAction());
        FindActivity r = open(FindActivity.class, results);
        // isProgram false means the results are events, all at the venue near the fix.
        assertFalse(r.isProgram);
        assertTrue(r.eventList.size() > 0);
        for (EventModel e : r.eventList) {
            assertEquals("Harbour Theatre", e.getVenueName());
        }
    }

    /** Job 8: text search; under three characters nothing is searched, then results open a venue; "Show all" lists every program. */
    @Test
    public void searchNeedsThreeCharacters() {
        SearchActivity a = open(SearchActivity.class, action("SEARCH"));
        // Two characters: after a 2 s typing pause the search fragment stays in place and nothing
        // is searched.
        a.onQueryTextChange("Gr");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle(500);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment);

        // Five characters: within 1 s the result fragment replaces it and shows the match.
        a.onQueryTextChange("Grieg");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitShown(a, "Grieg Concert Hall");
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchResultFragment);
        ExpandableListView results = (ExpandableListView) a.findViewById(R.id.expandable_result);
        expandAll(results);
        // The row tapped must show both the venue and its city.
        tapRow(results, "Grieg Concert Hall", "Bergen");
        Intent venue = next();
        assertEquals(ACTION + "VENUE", venue.getAction());
        assertEquals("Grieg Concert Hall", venue.getStringExtra("venueId"));

        ListView all = allSearchResults(a, "the");
        // Four programs match "the" in the full list.
        assertEquals(4, all.getAdapter().getCount());
        // none of these programs' events has a discount
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            assertEquals(View.GONE, all.getAdapter().getView(i, null, all).findViewById(R.id.discount_text).getVisibility());
        }
    }

    /** Job 8: in the full list of people, a row the list reuses shows what a new row of the same person shows. */
    @Test
    public void reusedSearchRowsShowTheirOwnPerson() throws Exception {
        serveBergFamily();
        SearchActivity a = open(SearchActivity.class, action("SEARCH"));
        ListView all = allSearchResults(a, "berg");
        ListAdapter adapter = all.getAdapter();
        int sofie = rowOf(all, "Sofie Berg");
        int ingrid = rowOf(all, "Ingrid Berg", "1975");
        // Sofie has no birth year; the list scrolls and gives her row to Ingrid
        View reused = adapter.getView(ingrid, adapter.getView(sofie, null, all), all);
        // The reused row is compared with one built fresh for the same position. Texts and
        // gradient colours must match, so nothing from Sofie's row stays behind.
        View fresh = adapter.getView(ingrid, null, all);
        assertEquals(texts(fresh), texts(reused));
        assertTrue(Arrays.equals(gradient(fresh), gradient(reused)));
    }

    private static int[] gradient(View row) {
        // The colours of the row's gradient background, compared by content with Arrays.equals.
        return ((GradientDrawable) row.findViewById(R.id.ivGradient).getBackground()).getColors();
    }

    /** Job 8: a reply that arrives while the screen is in the background shows on return; a screen turned during the typing pause leaves no search behind. */
    @Test
    public void searchAroundLeavingTheScreen() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, action("SEARCH")).setup();
        c.get().onQueryTextChange("Grieg");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the search is sent; the user goes home before it answers
        c.pause().saveInstanceState(new Bundle()).stop();
        final SearchActivity a = c.get();
        // The reply arrives while the screen is stopped. The result fragment is swapped in then
        // and shows once the screen is back.
        waitFor(new Condition() {
            public boolean holds() {
                return a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchResultFragment;
            }
        });
        c.restart().resume();
        waitShown(a, "Grieg Concert Hall");

        // A new query starts the typing pause, and the screen is recreated before it ends. No
        // dialog shown afterwards may belong to the old instance.
        a.onQueryTextChange("Fjord");
        // Forgets the dialogs shown so far, so only those shown after the recreate are checked.
        ShadowDialog.reset();
        c.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle(500);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNotSame(a, ((ContextWrapper) d.getContext()).getBaseContext());
        }
    }

    /** Job 9: a program's page; the address opens the venue; a canceled event opens no purchase. */
    @Test
    public void programPageShowsProgram() throws Exception {
        ProgramActivity a = open(ProgramActivity.class, action("PROGRAM").putExtra("programId", "11"));
        waitShown(a, "Hamlet");
        List<String> t = shown(a);
        assertTrue(t.toString(), t.contains("Harbour Theatre - Main Stage") || t.toString().contains("Harbour Theatre"));
        // The address bar opens the venue, with its name as venueId.
        a.findViewById(R.id.address_bar).performClick();
        Intent venue = next();
        assertEquals(ACTION + "VENUE", venue.getAction());
        assertEquals("Harbour Theatre", venue.getStringExtra("venueId"));

        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                // canceled, though its places are still on sale
                ((ObjectNode) data.path("programs").get(0).path("events").get(0)).put("status", 3);
            }
        });
        ApiManager.logout(); // empties the cache
        ProgramActivity canceled = open(ProgramActivity.class, action("PROGRAM").putExtra("programId", "11"));
        waitShown(canceled, "Hamlet");
        ExpandableListView events = find(canceled.getWindow().getDecorView(), ExpandableListView.class);
        expandAll(events);
        // The cancelled event's row is found by its canceled label. Tapping it starts nothing and
        // shows the no-ticket toast.
        tapRow(events, str(R.string.label_canceled));
        assertNull(next());
        assertEquals(str(R.string.alert_no_ticket), ShadowToast.getTextOfLatestToast());
    }

    /** Job 10: a person's page with current programs. */
    @Test
    public void personPageShowsPerson() {
        // The person id travels as a string extra.
        ActorActivity a = open(ActorActivity.class, action("ACTOR").putExtra("actorId", "305"));
        waitShown(a, "Sofie Berg");
        waitShown(a, "Northern Lights Tour");
    }

    /**
     * Job 11: a venue's page, opened by name, lists its programs and events; a sold-out event says so, a reused row of
     * it not; a map text without a position opens the venue's coordinates.
     */
    @Test
    public void venuePageShowsProgramsAndEvents() throws Exception {
        // The venue page is opened by name, not by a number.
        VenueActivity a = open(VenueActivity.class, action("VENUE").putExtra("venueId", "Fjord Arena"));
        waitShown(a, "Fjord Arena");
        waitShown(a, "Northern Lights Tour");

        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                // the arena and the studio have no places left
                ((ObjectNode) data.path("auditoriums").get(3).path("sectors").get(0)).put("capacity", 0);
                ((ObjectNode) data.path("auditoriums").get(1).path("sectors").get(0)).put("capacity", 0);
                ((ObjectNode) data.path("venues").get(0)).put("map", "Strandkaien 2, Bergen");
            }
        });
        ApiManager.logout(); // empties the cache
        VenueActivity soldOut = open(VenueActivity.class, action("VENUE").putExtra("venueId", "Fjord Arena"));
        waitShown(soldOut, "Northern Lights Tour");
        expandAll(find(soldOut.getWindow().getDecorView(), ExpandableListView.class));
        assertTrue(shown(soldOut).contains(str(R.string.label_sold_out)));

        VenueActivity harbour = open(VenueActivity.class, action("VENUE").putExtra("venueId", "Harbour Theatre"));
        waitShown(harbour, "The Comedy of Errors");
        // Drains started activities, so the address tap's intent is the next one read.
        while (next() != null) {
        }
        harbour.findViewById(R.id.address_bar).performClick();
        // The geo URI is built from the venue's coordinates, since its map text is an address with
        // no position.
        assertTrue(next().getDataString().startsWith("geo:60.3951,5.319?"));
        // the row of a sold-out comedy, reused for any row, shows what a new row shows
        ExpandableListView list = find(harbour.getWindow().getDecorView(), ExpandableListView.class);
        expandAll(list);
        int soldOutRow = rowOf(list, "The Comedy of Errors", str(R.string.label_sold_out));
        // For each child row, a view first built for the sold-out comedy and then reused must show
        // the same texts as a new view of that row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ExpandableListView.getPackedPositionType(list.getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                View reused = list.getAdapter().getView(soldOutRow, null, list);
                assertEquals(texts(list.getAdapter().getView(i, null, list)), texts(list.getAdapter().getView(i, reused, list)));
            }
        }
    }

    /** Job 12: short links and slug links; a malformed link opens nothing. */
    @Test
    public void webLinksOpenTheirItems() {
        // The package manager resolves the short link to MainActivity, which then starts the
        // item's own page.
        Intent shortLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.example.org/s/hamlet"));
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shortLink, 0).activityInfo.name);
        open(MainActivity.class, shortLink);
        // 1.5 s is the time allowed for the link's lookup before the started intent is read.
        settle(1500);
        Intent program = next();
        assertEquals(ACTION + "PROGRAM", program.getAction());
        assertEquals("11", program.getStringExtra("programId"));

        // A short link may also name a venue, which opens the venue page.
        open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.example.org/s/grieg")));
        settle(1500);
        Intent venue = next();
        assertEquals(ACTION + "VENUE", venue.getAction());
        VenueActivity venuePage = open(VenueActivity.class, venue);
        waitShown(venuePage, "Grieg Concert Hall");
        waitShown(venuePage, "Peer Gynt Suite");

        // Slug links resolve straight to the item's page. hamlet-11 must show program 11, Hamlet,
        // even with a ref query on the link.
        Intent slug = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.example.org/program/hamlet-11?ref=mail"));
        assertEquals(ProgramActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(slug, 0).activityInfo.name);
        waitShown(open(ProgramActivity.class, slug), "Hamlet");
        Intent actor = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.example.org/actor/sofie-berg-305"));
        waitShown(open(ActorActivity.class, actor), "Sofie Berg");
        // a link without an item closes its page
        Intent none = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.example.org/program/"));
        assertEquals(ProgramActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(none, 0).activityInfo.name);
        ProgramActivity closed = open(ProgramActivity.class, none);
        settle(300);
        assertTrue(closed.isFinishing());

        while (next() != null) {
        }
        // A short link with no code starts no app screen: either nothing, or an intent outside the
        // app's actions.
        open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.example.org/s")));
        settle(1500);
        Intent after = next();
        assertTrue(after == null || !after.getAction().startsWith(ACTION));
    }

    /**
     * Job 42: tabs, also when the screen is turned before they show; a drawer row on another screen that brings back
     * the main screen on its tab, the toolbar search.
     */
    @Test
    public void movesBetweenSections() throws Exception {
        ActivityController<MainActivity> mc = mainWithTabs();
        MainActivity turned = mc.get();
        // Recreated before the tabs show; the new instance is then read from the controller again.
        mc.recreate();
        final MainActivity m = mc.get();
        waitFor(new Condition() {
            public boolean holds() {
                return m.viewPager != null && m.viewPager.getAdapter() != null;
            }
        });
        // The tabs are shown 2 s after they are built.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, m.findViewById(R.id.view).getVisibility());
        // nothing runs on the screen that was turned away
        assertEquals(View.GONE, turned.findViewById(R.id.view).getVisibility());
        assertTrue(m.viewPager.getAdapter().getCount() > 10);
        ProgramActivity program = open(ProgramActivity.class, action("PROGRAM").putExtra("programId", "11"));
        // Drains the queue, so the drawer tap's intent is the next one read.
        while (next() != null) {
        }
        tapDrawer(program, str(R.string.menuitem_favorites));
        Intent row = next();
        assertEquals(ACTION + "MAIN", row.getAction());
        // deliverToMain hands the MAIN intent to the existing main screen, which switches to the
        // favorites tab.
        deliverToMain(mc, row);
        settle(300);
        assertEquals(str(R.string.menuitem_favorites), m.viewPager.getAdapter().getPageTitle(m.viewPager.getCurrentItem()).toString());
        ((android.support.v7.widget.Toolbar) m.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(ACTION + "SEARCH", next().getAction());
    }

    /** Job 43: information pages in a web view, rate the app, feedback e-mail. */
    @Test
    public void informationPages() {
        MultiActivity a = open(MultiActivity.class, action("MULTI").putExtra("fragment", str(R.string.menuitem_information)));
        shown(a);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandable);
        // Expanding groups 0 and 1 creates their child rows for tapRow.
        list.expandGroup(0);
        list.expandGroup(1);
        shown(a);
        tapRow(list, str(R.string.submenuitem_rating_store_android));
        assertEquals("market://details?id=com.obrevik.bnyf", next().getDataString());
        tapRow(list, str(R.string.submenuitem_feedback));
        Intent chooser = next();
        // Feedback goes through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        tapRow(list, str(R.string.submenuitem_costumer_service));
        // Customer service loads its page into the screen's own web view.
        settle(300);
        android.webkit.WebView web = (android.webkit.WebView) a.findViewById(R.id.webview);
        assertEquals(str(R.string.info_url_contact), shadowOf(web).getLastLoadedUrl());
    }

    /** Job 44: a configured web page in its own screen. */
    @Test
    public void configuredWebPage() {
        // The "information" extra is the resource id of the link string, and the web view must
        // load that link.
        WebViewActivity a = open(WebViewActivity.class, action("WEBVIEW").putExtra("fragment", str(R.string.menuitem_webview1))
                .putExtra("information", R.string.webview1_link));
        android.webkit.WebView web = (android.webkit.WebView) a.findViewById(R.id.webview);
        assertEquals(str(R.string.webview1_link), shadowOf(web).getLastLoadedUrl());
    }

    /** Job 45: social links open the web page when the app is not installed. */
    @Test
    public void socialLinksOpenWebPages() {
        MainActivity m = main();
        tapDrawer(m, str(R.string.menuitem_twitter));
        // With no app installed to take it, the row opens the web address built from the
        // configured name.
        assertEquals("https://twitter.com/" + str(R.string.url_twitter), next().getDataString());
        tapDrawer(m, str(R.string.menuitem_shop));
        assertEquals(str(R.string.url_shop), next().getDataString());
    }

    /**
     * Reads the application's static instance field, then sets a boolean field on that object.
     * Both are looked up by name, so a renamed field fails at run time with NoSuchFieldException.
     */
    private static void setConfig(String field, boolean value) throws Exception {
        Field instance = IMPApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field f = IMPApplication.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(instance.get(null), value);
    }
}
