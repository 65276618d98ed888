/*
 * Checks app-wide behaviour end to end on the AppTestBase setup: each test builds real activities
 * against StubServer and asserts on dialogs, price texts, cached replies, network state, token
 * renewal, location, analytics hits and the crash restart. Server calls go through
 * ApiManager.getObreVikApi with a Reply callback, and await polls its done flag through waitFor,
 * so a test reads value or error only after the callback ran on the main looper. logIn, openActor,
 * setNetwork and simulateFix put the app into the state a test needs, while latestAlert and
 * alertsShown read Robolectric's list of shown dialogs, leaving out progress dialogs. Static state
 * such as fixTime and UIManager's errordialogs counter outlives a single test.
 */
package com.obrevik.imp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.analytics.Tracker;
import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.LocationManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.person.PersonParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.ui.activities.ActorActivity;
import com.obrevik.imp.ui.activities.LoginActivity;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.ProgramActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App-wide jobs 47-54: leaving, prices, cache, offline, silent re-login, location, analytics, crash restart. */
public class AppWideTest extends AppTestBase {

    /** Job 47: back on the main screen asks first; "no" stays, "yes" leaves. */
    @Test
    public void backAsksBeforeLeavingTheApp() {
        // The settle lets the start-up replies arrive before back is pressed, so the newest dialog
        // is the exit question.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        pressBack(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(string(R.string.alert_message_exit), shadowOf(ask).getMessage().toString());
        // The negative button dismisses the question and leaves the activity running.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());

        pressBack(main);
        // The second press shows a new question, so the newest dialog is fetched again rather than
        // reusing ask.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(main.isFinishing());
    }

    /** Job 48: prices and discounts in the server's currency and decimal separator, on every locale; the amount alone before its reply. */
    @Test
    public void pricesAndDiscountsUseTheServersCurrency() throws Exception {
        // The condition passes only once the tabs are shown and their list holds the usual data's
        // discount row in the server's currency.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean holds() {
                // the tabs are shown 2 s after they are built
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // listRows reads every adapter row, so the discount row is found even when
                // scrolled out of sight.
                return listRows(main.getWindow().getDecorView()).contains("Discount: 50 kr");
            }
        });
        // With the usual data the amount has no decimals and " kr" follows it. The discount text
        // is "type|value": type 2 gives a discount price with the currency, type 3 a percentage.
        assertEquals("1250 kr", CurrencyManager.priceToString(1250f));
        assertEquals("Discount price: 300 kr", CurrencyManager.getDiscoutText("2|300"));
        assertEquals("Discount: 20%", CurrencyManager.getDiscoutText("3|20"));

        // other data: two decimals after the server's ",", also under an English locale
        Locale.setDefault(Locale.ENGLISH);
        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                data.set("currency", new ObjectMapper().createObjectNode().put("Currency", "EUR").put("CurrencyPosAfter", false)
                        .put("DecimalPlaces", 2).put("DecimalSeparator", ",").put("ThousandSeparator", ".").put("ISOName", "EUR"));
            }
        });
        // as at a start against that server
        ApiManager.logout();
        // logout empties the cache (see logIn), so the currency request reaches the new data
        // rather than a cached reply.
        TestApp.restartCurrency(RuntimeEnvironment.getApplication());
        // before the reply: the amount alone
        assertEquals("245.5", CurrencyManager.priceToString(245.5f));
        // The "EUR" prefix appears only after the currency reply has been handled.
        waitFor(new Condition() {
            public boolean holds() {
                return CurrencyManager.priceToString(1f).startsWith("EUR");
            }
        });
        // CurrencyPosAfter false puts "EUR " before the amount, and DecimalPlaces 2 with separator
        // "," turns 245.5 into "245,50".
        assertEquals("EUR 245,50", CurrencyManager.priceToString(245.5f));
        assertEquals("Discount price: EUR 245,50", CurrencyManager.getDiscoutText("2|245.5"));
    }

    /** Job 49: a read is answered from the cache until a forced refresh asks the server again. */
    @Test
    public void cachedReplyUntilForcedRefresh() {
        // logIn empties the cache first, so this first read of person 302 comes from the server.
        Activity a = logIn();
        int likes = await(getPerson(a, 302)).value.getFavoriteCount();
        Reply<FavoriteContainerModel> liked = new Reply<FavoriteContainerModel>(a);
        // Adding a favorite raises the count on the server only; the cached person still holds the
        // old count.
        ApiManager.getObreVikApi().add_favorite(new ModifyFavoriteParamModel("actor", "302"), liked);
        assertNull(await(liked).error);

        // Served from the cache, so the count is unchanged although the server's is higher.
        assertEquals(likes, await(getPerson(a, 302)).value.getFavoriteCount());
        // Names the call whose next read skips the cache.
        ApiManager.getCacheConfiguration().setForceRefresh("get_person");
        assertEquals(likes + 1, await(getPerson(a, 302)).value.getFavoriteCount());
        // the fresh reply replaced the cached one
        assertEquals(likes + 1, await(getPerson(a, 302)).value.getFavoriteCount());
    }

    /** Job 50: offline, cached screens still open; uncached reads get one network dialog with Wi-Fi settings. */
    @Test
    public void offlineServesTheCacheAndShowsOneNetworkDialog() throws Exception {
        // The counter is static and outlives a test; resetting it lets the single-dialog count
        // below start from zero.
        resetNetworkDialogCount();
        ApiManager.logout(); // empties the cache, which lives as long as the process
        // Opened online, so the actor page's reply is cached for the offline open below.
        final ActorActivity seen = openActor("305");
        waitFor(new Condition() {
            public boolean holds() {
                return screenTexts(seen).contains("Sofie Berg");
            }
        });

        setNetwork(false);
        // checkNetwork follows the state setNetwork wrote into the connectivity service.
        assertFalse(ApiManager.checkNetwork());
        ActorActivity again = openActor("305");
        settle(300);
        assertTrue(screenTexts(again).contains("Sofie Berg"));
        // a detail page that was never loaded closes itself
        ActorActivity unseen = openActor("302");
        settle(300);
        assertTrue(unseen.isFinishing());
        // The uncached detail page closes itself without showing the network dialog.
        assertNull(latestAlert());

        // the main screen's reads (promotion, news) fail: one dialog for all of them
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        AlertDialog net = latestAlert();
        assertEquals(string(R.string.E2), shadowOf(net).getMessage().toString());
        assertEquals(string(R.string.dialog_title_network_error), shadowOf(net).getTitle().toString());
        // The positive button opens the Wi-Fi settings screen.
        net.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Forcing a refresh makes the recreated screen read the news from the network again and
        // fail again; still one alert in total shows the dialog is shown once.
        ApiManager.getCacheConfiguration().setForceRefresh("get_slider_news");
        main.recreate();
        settle(500);
        assertEquals(1, alertsShown());

        // Back online, checkNetwork reports true again.
        setNetwork(true);
        assertTrue(ApiManager.checkNetwork());
    }

    /** Job 51: an expired token is renewed with the stored login without the user seeing it; other server errors show E<code>. */
    @Test
    public void expiredTokenIsRenewedSilentlyAndErrorsShowTheirText() {
        Activity a = logIn();
        String token = ApiManager.getApiConfiguration().getUserToken();
        // Makes the server reject the current token, so the next call must renew it.
        server.expireTokens();
        // Dialog count before the call; an equal count afterwards shows the renewal happened
        // unseen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Reply<ClientProfileModel> profile = new Reply<ClientProfileModel>(a);
        ApiManager.getObreVikApi().get_client_profile(new ClientProfileParamModel(), profile);
        assertNull(await(profile).error);
        assertEquals("Anna", profile.value.getNickname());
        // A different token proves a new login took place.
        assertNotEquals(token, ApiManager.getApiConfiguration().getUserToken());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // an unknown person: the server's code has no text of its own, so the fallback E9999 is shown
        assertEquals(5101, (int) await(getPerson(a, 999)).error);
        assertEquals(string(R.string.E9999), lastMessage());
        // the message's parameters fill its format
        UIManager.showErrorMessage(a, 1, Arrays.asList("disk full"));
        assertEquals("An internal error occurred. disk full", lastMessage());
        // basket codes are handled without a dialog
        AlertDialog last = latestAlert();
        // 5571 counts as a basket code; the newest alert staying the same object shows no dialog
        // was added.
        UIManager.showErrorMessage(a, 5571, new ArrayList<String>());
        assertEquals(last, latestAlert());
    }

    /** Job 52: without permission no updates are asked for; with it the first fix is kept and updates stop. */
    @Test
    public void locationNeedsPermissionAndStopsAfterTheFirstFix() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions denied, the fix below must leave the current location empty.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        settle(100);
        simulateFix(59.91, 10.75);
        assertNull(LocationManager.getCurrentLocation());

        // Fine location alone is enough for the fix to be kept.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> heard = new ArrayList<Location>();
        LocationManager.setMapLocationListener(new LocationManager.IMPLocationListener() {
            public void onLocationChanged(Location location) {
                heard.add(location);
            }
        });
        simulateFix(59.91, 10.75);
        assertEquals(59.91, LocationManager.getCurrentLocation().getLatitude(), 1e-6);
        // The listener hears exactly the one fix.
        assertEquals(1, heard.size());
        // online the city was looked up once (Robolectric's Geocoder knows no address) and updates stopped
        assertNull(LocationManager.getCurrentCity());
        // A second fix elsewhere leaves the first location in place, showing that updates were
        // stopped.
        simulateFix(60.39, 5.32);
        assertEquals(59.91, LocationManager.getCurrentLocation().getLatitude(), 1e-6);
    }

    /** Job 52: the map's listener, set at a start before the location client has connected, hears the first fix. */
    @Test
    public void mapListenerSetBeforeTheClientConnectsHearsTheFirstFix() {
        // Permission and listener come before the settle, during which the location client
        // connects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> heard = new ArrayList<Location>();
        LocationManager.setMapLocationListener(new LocationManager.IMPLocationListener() {
            public void onLocationChanged(Location location) {
                heard.add(location);
            }
        });
        settle(100);
        simulateFix(59.91, 10.75);
        assertEquals(1, heard.size());
    }

    /** Job 53: opening a program page reports an event hit. */
    @Test
    public void openingAProgramIsReportedToAnalytics() {
        // The hit list is shared across tests; clearing it keeps earlier tests' hits from
        // matching.
        Tracker.HITS.clear();
        Intent open = new Intent().putExtra("programId", "12");
        Robolectric.buildActivity(ProgramActivity.class, open).setup();
        settle(300);
        boolean found = false;
        // A copy is iterated so hits added meanwhile cannot disturb the loop. "&ec" and "&ea" are
        // the analytics hit's event category and event action keys.
        for (Map<String, String> hit : new ArrayList<Map<String, String>>(Tracker.HITS)) {
            found |= "Program adatlap".equals(hit.get("&ec")) && "12".equals(hit.get("&ea"));
        }
        // On failure the message lists every hit that was recorded.
        assertTrue(String.valueOf(Tracker.HITS), found);
    }

    /** Job 54: an uncaught exception ends the process and starts the launch activity: the main screen, with its tabs. */
    @Test
    public void crashRestartsTheLaunchActivity() throws Exception {
        ActivityController<MainActivity> controller = mainWithTabs();
        MainActivity main = controller.get();
        // Throwing on a separate thread leaves the exception to the app's uncaught-exception
        // handler rather than failing the test; join waits until that handler has run.
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("crash on purpose");
            }
        });
        crashing.start();
        crashing.join();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP is required so the restart reuses the existing main screen instead of stacking
        // a new one.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // ShadowProcess records the kill rather than ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Hands the restart intent to the running main screen, as the singleTask declaration makes
        // Android do.
        deliverToMain(controller, restart);
        // Covers the 2 s delay before the tabs are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.view).getVisibility());
        assertTrue(main.viewPager.getAdapter().getCount() > 0);
    }

    // ------------------------------------------------------------------ helpers

    static class Reply<T> extends CallbackBase<T> {
        /**
         * Written by the callbacks on the main looper and read by the test after await returns.
         */
        T value;
        Integer error;
        boolean done;

        Reply(Activity a) {
            super(a, "", false);
        }

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onFailed(int errorCode, List params) {
            error = errorCode;
            done = true;
            // The base class's failure handling still runs, so the error dialogs asserted in job
            // 51 appear.
            super.onFailed(errorCode, params);
        }
    }

    /**
     * Waits up to the 20 s limit of waitFor, then fails the test.
     */
    private static <T> Reply<T> await(final Reply<T> r) {
        waitFor(new Condition() {
            public boolean holds() {
                return r.done;
            }
        });
        return r;
    }

    /**
     * Returns without waiting so the caller decides when to await.
     */
    private static Reply<PersonModel> getPerson(Activity a, int id) {
        Reply<PersonModel> r = new Reply<PersonModel>(a);
        ApiManager.getObreVikApi().get_person(new PersonParamModel(id, null), r);
        return r;
    }

    /** Logs in on the login screen as a user does; returns an activity for dialogs. */
    private static Activity logIn() {
        ApiManager.logout(); // empties the cache, which lives as long as the process
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("anna@example.org");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btnSignin).performClick();
        // The login screen finishes itself only after a successful sign-in.
        waitFor(new Condition() {
            public boolean holds() {
                return login.isFinishing();
            }
        });
        assertTrue(ApiManager.isUserIn());
        // The logged-in state lives in ApiManager; a fresh main screen serves only as host for
        // callbacks and dialogs.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ActorActivity openActor(String id) {
        return Robolectric.buildActivity(ActorActivity.class, new Intent().putExtra("actorId", id)).setup().get();
    }

    private static void pressBack(Activity a) {
        // A down event followed by an up event is a full key press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(100);
    }

    /** Sets the device's network state and sends the connectivity broadcast the manifest's receiver hears. */
    private static void setNetwork(boolean up) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active Wi-Fi info and the mobile entry get the same state, so a check of either
        // network type sees it.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(info.getDetailedState(),
                ConnectivityManager.TYPE_MOBILE, 0, true, info.getState()));
        // The broadcast tells the app the state changed; the settle lets its receiver run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
    }

    /**
     * Grows by 60 s in nanoseconds per fix and is never reset, so each simulated fix is newer than
     * the one before: the second fix of a run lies 120 s ahead of the clock.
     */
    private static long fixTime = 0;

    private static void simulateFix(double lat, double lng) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A 5 m accuracy makes this a precise fix.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        fixTime += 60_000_000_000L;
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixTime);
        android.location.LocationManager system = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).simulateLocation(l);
        settle(100);
    }

    /** The network dialog is shown once per process; each test starts as a fresh process would. */
    private static void resetNetworkDialogCount() throws Exception {
        // errordialogs must be a static int on UIManager; setInt(null, …) then writes it without
        // an instance.
        Field f = UIManager.class.getDeclaredField("errordialogs");
        f.setAccessible(true);
        f.setInt(null, 0);
    }

    private static String lastMessage() {
        // The settle lets the dialog for the last error be shown before it is read.
        settle(100);
        return shadowOf(latestAlert()).getMessage().toString();
    }

    private static int alertsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it has to be left out explicitly.
            n += d instanceof AlertDialog && !(d instanceof ProgressDialog) ? 1 : 0;
        }
        return n;
    }

    /** The texts of every row of the lists on screen, also those scrolled out of sight. */
    private static List<String> listRows(View v) {
        List<String> out = new ArrayList<String>();
        // A list is read row by row through its adapter whatever its visibility, building every
        // row with a null convertView; other groups are searched only when visible.
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
            Adapter adapter = ((AbsListView) v).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.addAll(texts(adapter.getView(i, null, (ViewGroup) v)));
            }
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(listRows(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The newest alert shown, leaving out the progress dialogs. */
    private static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Scans from the newest dialog backwards and returns null when no alert was shown.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
