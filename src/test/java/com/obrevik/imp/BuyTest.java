/*
 * Drives the ticket-buying screens under Robolectric against the test API. Helpers log in, fill
 * the basket through the same API calls the buy screens make, and open the main screen on its
 * basket tab. Each test then taps views and checks the basket, prices, toasts, dialogs, started
 * activities and services. The helpers share state through the static ApiManager and
 * BasketManager, so fillBasket must run before a basket screen is opened, and login before any
 * checkout or transaction call, since later calls use what they store. Replies and timers arrive
 * asynchronously, so waits poll conditions and advance the main looper's clock.
 */
package com.obrevik.imp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketParamModel;
import com.obrevik.imp.datamodels.purchase.PricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesParamModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.datamodels.ticket.TicketArray;
import com.obrevik.imp.datamodels.ticket.TicketEvents;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.services.TransactionService;
import com.obrevik.imp.ui.activities.AuditoriumActivity;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.PayActivity;
import com.obrevik.imp.ui.fragments.BasketFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.obrevik.imp.SeatMapTest.basket;
import static com.obrevik.imp.SeatMapTest.call;
import static com.obrevik.imp.SeatMapTest.confirm;
import static com.obrevik.imp.SeatMapTest.openEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-27: unnumbered tickets, basket, rates, coupons, checkout, payment followed in the background, hold countdown. */
public class BuyTest extends AppTestBase {

    /** As LoginFragment does on a successful get_token. */
    static void login() {
        // Blocks until the get_token reply arrives and casts it. The token is then set on the API
        // configuration, so later profile, ticket and transaction calls are made as this user.
        ClientTokenModel t = (ClientTokenModel) BuyTest.<ClientTokenModel>call(cb -> ApiManager.getObreVikApi().get_token(
                new ClientTokenParamModel("anna@example.org", "secret1"), cb));
        ApiManager.getApiConfiguration().setUserToken(t.getToken());
        // The name and password are kept in ApiManager too, so its state matches what a real
        // sign-in leaves behind.
        ApiManager.setUserName("anna@example.org");
        ApiManager.setPassword("secret1");
    }

    /**
     * Forwards to SeatMapTest.call. The explicit type argument at call sites only fixes T for the
     * lambda; the result comes back as Object, and each caller casts it to the model it expects.
     */
    static <T> Object call(SeatMapTest.Call<T> c) {
        return SeatMapTest.call(c);
    }

    /** Puts one ticket of each price category of event 512 and, when seatId > 0, a Hamlet seat into the basket, as the buy screens do. */
    static void fillBasket(int seatId) {
        // Fetches the price categories of event 512. Each gets quantity 1 and is wrapped in a
        // TicketArray, so the basket gains exactly one ticket per category.
        SectorPricesModel prices = (SectorPricesModel) BuyTest.<SectorPricesModel>call(cb -> ApiManager.getObreVikApi().get_sector_prices(new SectorPricesParamModel(512), cb));
        List<TicketArray> tickets = new ArrayList<>();
        for (PricesModel p : prices.getPrices()) {
            p.setQuantity(1);
            tickets.add(new TicketArray(p));
        }
        // The current basket id and session data are sent, then replaced with what the reply
        // returns. The seat request below and every later basket screen depend on these updated
        // values.
        TicketToBasketModel added = (TicketToBasketModel) BuyTest.<TicketToBasketModel>call(cb -> ApiManager.getObreVikApi().add_ticket_to_basket(
                new TicketToBasketParamModel(BasketManager.getBasketId(), 1, 12, 512, tickets, BasketManager.getSessionData()), cb));
        BasketManager.setBasketId(added.getBasketId());
        BasketManager.setSessionData(added.getBasketSessionData());
        // A seatId of 0 or less leaves out the seated ticket. Otherwise the third id sent is
        // 501000000 + seatId, so seat 101105 is sent as 501101105.
        if (seatId > 0) {
            AuditTicketInBasketModel seat = (AuditTicketInBasketModel) BuyTest.<AuditTicketInBasketModel>call(cb -> ApiManager.getObreVikApi().audit_ticket_in_basket(
                    new AuditTicketInBasketParamModel(BasketManager.getBasketId(), 501, seatId, 501000000 + seatId, "add", BasketManager.getSessionData()), cb));
            // A seat add only changes the session data; the basket id from the ticket add is kept.
            BasketManager.setSessionData(seat.getBasketSessionData());
        }
    }

    /** The main screen, then its basket tab, as the buy screens' "to basket" does (MAIN with "fragment" = the basket's title). */
    static ActivityController<MainActivity> mainOnBasketTab() {
        // setup() takes the activity through create, start and resume, but the pager and its
        // adapter appear later. The wait makes the tab request below arrive only after the tabs
        // exist.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = c.get();
        waitFor(() -> a.viewPager != null && a.viewPager.getAdapter() != null);
        // Delivers a single-top MAIN intent whose "fragment" extra is the basket menu title. This
        // is the same route the buy screens' basket button takes, so the running activity gets it
        // through onNewIntent and switches tab.
        c.newIntent(UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN").putExtra("fragment", a.getString(R.string.menuitem_basket)));
        // Lets the pager lay out its new page (frames come with the clock).
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // basketView returns null until a BasketFragment with a created view is attached, so
            // each 20 ms step is retried until the tab is built.
            return basketView(a) != null;
        });
        return c;
    }

    /**
     * Only once the basket list has an adapter are its rows readable. The extra 300 ms settle lets
     * pending work on the list finish before tests read texts or the total.
     */
    static MainActivity openBasket() {
        final MainActivity a = mainOnBasketTab().get();
        waitFor(() -> ((ExpandableListView) basketView(a).findViewById(R.id.lvBasket)).getExpandableListAdapter() != null);
        settle(300);
        return a;
    }

    static View basketView(MainActivity a) {
        // Scans every attached fragment and returns the first BasketFragment that has a view. Null
        // means the tab is not built yet, which callers poll on.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof BasketFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Lays the list out so that its rows exist, and returns every view with the id, in order. */
    static List<View> rows(View root, int listId, int id) {
        View list = root.findViewById(listId);
        // An exact 1080 x 4000 measure gives the list room for the few rows these tests use, so it
        // creates a child view for each row; rows it never lays out would be missing from the
        // result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        collectById(list, id, out);
        return out;
    }

    static void collectById(View v, int id, List<View> out) {
        // Only visible views count, so rows that hide this control are left out. The walk is
        // depth-first, which keeps the result in row order.
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectById(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /**
     * Casts without a check: the id must name a TextView under root, or this throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void unnumberedTicketsByCountPerPriceCategoryNotMoreThanAvailable() {
        // Another buyer holds all but two tickets of event 513.
        SectorPricesModel prices = (SectorPricesModel) BuyTest.<SectorPricesModel>call(cb -> ApiManager.getObreVikApi().get_sector_prices(new SectorPricesParamModel(513), cb));
        // With 58 held in another basket, only the two remaining places in this category can be
        // picked below.
        prices.getPrices().get(0).setQuantity(58);
        List<TicketArray> held = new ArrayList<>();
        held.add(new TicketArray(prices.getPrices().get(0)));
        // A null basket id and null session data open a separate basket, so BasketManager's own
        // basket stays empty.
        assertTrue(BuyTest.<TicketToBasketModel>call(cb -> ApiManager.getObreVikApi().add_ticket_to_basket(new TicketToBasketParamModel(null, 1, 12, 513, held, null), cb)) instanceof TicketToBasketModel);

        final AuditoriumActivity a = openEvent(AuditoriumActivity.class, 12, 513, "arrival");
        final View root = a.findViewById(android.R.id.content);
        waitFor(() -> ((ListView) root.findViewById(R.id.lvArrivalTickets)).getAdapter() != null);
        // Both lists are collected in row order, so index 0 is the row of the category held above
        // and index 1 the next category.
        List<View> plus = rows(root, R.id.lvArrivalTickets, R.id.ivArrivalPlus);
        List<View> minus = rows(root, R.id.lvArrivalTickets, R.id.ivArrivalMinus);
        assertTrue(screenTexts(a).toString(), screenTexts(a).contains("Standing - Standard") && screenTexts(a).contains("Standing - Student"));

        // No ticket chosen: "add" does nothing.
        root.findViewById(R.id.btBuyTickets).performClick();
        // No activity is started, which is what "does nothing" means here.
        assertFalse(shadowOf(a).peekNextStartedActivity() != null);

        // Two taps take the two remaining tickets without a toast. The third goes past what is
        // left and shows the no-ticket toast.
        plus.get(0).performClick();
        plus.get(0).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        plus.get(0).performClick();
        assertEquals(a.getString(R.string.alert_no_ticket), ShadowToast.getTextOfLatestToast());
        // One ticket is taken back and one of the second category added, so with one ticket of
        // each category the price text must contain 430.
        minus.get(0).performClick();
        plus.get(1).performClick();
        assertTrue(text(root, R.id.tvPrice), text(root, R.id.tvPrice).contains("430"));

        root.findViewById(R.id.btBuyTickets).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The buy button opens the main screen on the Basket tab, and the basket then holds the
        // two tickets chosen.
        assertEquals("Basket", shadowOf(a).getNextStartedActivity().getStringExtra("fragment"));
        assertEquals(2, basket().size());
    }

    @Test
    public void basketListsTicketsRemovesOnlyAfterConfirmingAndReopensTheirEvents() {
        // The basket holds one ticket per category of event 512 plus seat 101105, three child rows
        // in all, which the remove-button count confirms; 925 is the expected total.
        fillBasket(101105);
        final MainActivity main = openBasket();
        View root = basketView(main);
        List<View> remove = rows(root, R.id.lvBasket, R.id.ivBasketChildRemove);
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains("The Comedy of Errors") && texts.contains("Hamlet") && texts.contains("Standing - Student"));
        assertTrue(texts.toString(), text(root, R.id.tvPrice).contains("925"));

        assertEquals(3, remove.size());
        remove.get(0).performClick();
        // Declining the confirmation must leave all three tickets; only the confirmed removal,
        // below, drops one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertEquals(3, basket().size());
        remove.get(0).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> basket().size() == 2);

        // A group tap reopens its event: the unnumbered one in the chooser, the seated one on the map.
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.lvBasket);
        // Drains the started-activity queue, so the next intent read is the one the group tap
        // opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        // Two groups remain after the removal: the unnumbered event and the seated one. The "1"
        // extra being "arrival" tells which screen was opened.
        for (int g = 0; g < 2; g++) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent opened = shadowOf(main).getNextStartedActivity();
            // The started intent is replayed into a real AuditoriumActivity to prove it reopens
            // the right event.
            final AuditoriumActivity event = Robolectric.buildActivity(AuditoriumActivity.class, opened).setup().get();
            final View eroot = event.findViewById(android.R.id.content);
            if ("arrival".equals(opened.getStringExtra("1"))) {
                waitFor(() -> ((ListView) eroot.findViewById(R.id.lvArrivalTickets)).getAdapter() != null);
                // One more unnumbered ticket bought there brings the basket back to three.
                rows(eroot, R.id.lvArrivalTickets, R.id.ivArrivalPlus).get(0).performClick();
                eroot.findViewById(R.id.btBuyTickets).performClick();
                waitFor(() -> shadowOf(event).peekNextStartedActivity() != null);
                assertEquals("Basket", shadowOf(event).getNextStartedActivity().getStringExtra("fragment"));
                assertEquals(3, basket().size());
            } else {
                // The seated event's header opens its program, expected here as programId "11".
                eroot.findViewById(R.id.header).performClick();
                assertEquals("11", shadowOf(event).getNextStartedActivity().getStringExtra("programId"));
            }
        }
    }

    @Test
    public void rateAppliedToABasketTicketChangesItsPrice() {
        // Seat 101106 is the only ticket with a rate button, so exactly one rate icon is visible.
        fillBasket(101106);
        final MainActivity main = openBasket();
        View root = basketView(main);
        List<View> rate = rows(root, R.id.lvBasket, R.id.ivBasketChildRate);
        assertEquals(1, rate.size());
        rate.get(0).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first rate in the list dialog; the success toast is the signal that it was
        // applied.
        shadowOf(d).clickOnItem(0);
        waitFor(() -> main.getString(R.string.alert_message_rate_applied).equals(ShadowToast.getTextOfLatestToast()));
        settle(500);
        // Laying the list out again rebuilds its rows, so texts shows the ticket with its Student
        // rate and the 835 total.
        rows(root, R.id.lvBasket, R.id.ivBasketChildRate);
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains("Student"));
        assertTrue(texts.toString(), text(root, R.id.tvPrice).contains("835"));
    }

    @Test
    public void couponByEnterOnceInvalidOneRefusedAndRemovable() {
        // With fillBasket(0) the basket has unnumbered tickets only, no seat.
        fillBasket(0);
        final MainActivity main = openBasket();
        final View root = basketView(main);
        EditText code = (EditText) root.findViewById(R.id.et_coupon);
        // The total before any coupon; it must come back once the coupon is removed.
        final String total = text(root, R.id.tvPrice);

        code.setText("nosuchcode");
        root.findViewById(R.id.btn_coupon).performClick();
        // The refused code gives the first toast, so the count is 1.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("érvénytelen kupon", ShadowToast.getTextOfLatestToast());

        code.setText("halfprice");
        // Enter pressed down and released on the field applies the code without the button. The
        // toast count of 2 afterwards shows it was applied once, not once per key event.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> text(root, R.id.tvPrice).contains("245"));
        settle(500);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.add_coupon_successful), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.btn_coupon_list_opener).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Builds the first coupon row from the dialog's adapter directly. The code is expected
        // upper-cased, "HALFPRICE".
        View row = d.getListView().getAdapter().getView(0, null, d.getListView());
        assertEquals("HALFPRICE", ((TextView) row.findViewById(R.id.tv_coupon_code)).getText().toString());
        row.findViewById(R.id.iv_remove_coupon).performClick();
        // Removing it empties the dialog's list, and the basket total then returns to its value
        // before the coupon.
        waitFor(() -> d.getListView().getAdapter().getCount() == 0);
        // the basket is reloaded: the total without the coupon
        waitFor(() -> text(root, R.id.tvPrice).equals(total));
    }

    @Test
    public void checkoutAsksForMissingDataStartsThePaymentAndIsFollowedUntilPaid() {
        // Signed in first; the test then waits for the pay form's first-name field to be filled.
        login();
        fillBasket(101107);
        ActivityController<MainActivity> mainController = mainOnBasketTab();
        final MainActivity main = mainController.get();
        // The buy button only gets its listener once the basket tab has loaded. performClick on a
        // view with no listener does nothing, so the wait comes first.
        waitFor(() -> basketView(main).findViewById(R.id.btBuyTickets).hasOnClickListeners());
        basketView(main).findViewById(R.id.btBuyTickets).performClick();
        Intent payIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.obrevik.intent.action.PAY", payIntent.getAction());

        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        final EditText first = (EditText) pay.findViewById(R.id.et_pay_first_name);
        waitFor(() -> first.getText().length() > 0);
        assertTrue(screenTexts(pay).toString(), screenTexts(pay).contains("E-ticket (0)") && screenTexts(pay).contains("Card"));
        ((EditText) pay.findViewById(R.id.et_pay_zip)).setText("");
        pay.findViewById(R.id.bt_pay).performClick();
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pay.getString(R.string.alert_message_missing_statement, pay.getString(R.string.pay_zip)), shadowOf(missing).getMessage().toString());

        ((EditText) pay.findViewById(R.id.et_pay_zip)).setText("5003");
        pay.findViewById(R.id.bt_pay).performClick();
        final WebView web = (WebView) pay.findViewById(R.id.wv_pay_payment);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/pay/"));
        Intent service = shadowOf(pay).getNextStartedService();
        assertEquals(BasketManager.getBasketId(), service.getStringExtra("basketId"));
        ClientProfileModel profile = (ClientProfileModel) BuyTest.<ClientProfileModel>call(cb -> ApiManager.getObreVikApi().get_client_profile(new ClientProfileParamModel(), cb));
        assertEquals("5003", profile.getZip());
        assertTrue("the newsletter choice stays", profile.isNewsletter());

        // The basket tab shows the payment in progress; the service polls every 10 s until the billing service reports paid.
        mainController.pause().resume();
        waitFor(() -> basketView(main).findViewById(R.id.tv_transaction_in_progress).getVisibility() == View.VISIBLE);
        // The service is built from the very intent PayActivity started, so it gets the same
        // basketId.
        ServiceController<TransactionService> controller = Robolectric.buildService(TransactionService.class, service).create().startCommand(0, 1);
        settle(300);
        assertFalse("stopped while polling", shadowOf(controller.get()).isStoppedBySelf());
        // 11 s passes one 10 s poll. No notification yet, because the payment is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle(500);
        NotificationManager nm = (NotificationManager) pay.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        // Once the server reports the payment as paid, the next poll posts one notification, shows
        // the success dialog and stops the service itself.
        assertTrue(server.markPaid(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals(pay.getString(R.string.alert_message_successful_transaction), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the stopped service keeps its notification.
        controller.destroy();
        assertEquals("the user is still told", 1, shadowOf(nm).size());
        ClientTicketModel tickets = (ClientTicketModel) BuyTest.<ClientTicketModel>call(cb -> ApiManager.getObreVikApi().get_client_tickets(new ClientTicketParamModel(), cb));
        boolean hamlet = false;
        // The purchased seat shows up among the client's tickets as an event with net event id
        // 501.
        for (TicketEvents e : tickets.getEvents()) {
            hamlet |= e.getNetEventId() == 501;
        }
        assertTrue(hamlet);
    }

    @Test
    public void paymentFollowUpEndsWithItsService() {
        login();
        fillBasket(0);
        // Starts the transaction directly through the API, with the arguments the pay form would
        // send.
        assertTrue(BuyTest.<StartTransactionModel>call(cb -> ApiManager.getObreVikApi().start_transaction(new StartTransactionParamModel(
                BasketManager.getBasketId(), "card", false, "eticket", null, null, BasketManager.getSessionData()), cb)) instanceof StartTransactionModel);
        ServiceController<TransactionService> controller = Robolectric.buildService(TransactionService.class,
                new Intent().putExtra("basketId", BasketManager.getBasketId())).create().startCommand(0, 1);
        // Stopped by the system (e.g. from the running services list) while the payment is open.
        controller.destroy();
        assertTrue(server.markPaid(null));
        // Time moves past one poll period after the payment is marked paid. No notification means
        // the destroyed service left no poll scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle(500);
        assertEquals("no poll after the service ended", 0, shadowOf((NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void holdCountdownRunsAndItsEndEmptiesTheBasketOnce() {
        fillBasket(0);
        final MainActivity main = openBasket();
        final View root = basketView(main);
        // The hold countdown shows minutes and seconds between 10:00 and 14:59.
        assertTrue(text(root, R.id.tvCountDowner), text(root, R.id.tvCountDowner).matches("1[0-4]:[0-5][0-9]"));

        // Wraps the registered callback so each stop is counted while the fragment's own reaction
        // still runs.
        final BasketManager.TimeStop fragment = BasketManager.timeStop;
        final int[] stops = {0};
        BasketManager.timeStop = new BasketManager.TimeStop() {
            public void stopping() {
                stops[0]++;
                fragment.stopping();
            }
        };
        // 900 s, fifteen minutes, takes the countdown past its end, which empties the basket view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        settle(1500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty).getVisibility());
        // A further settle must not call stopping again, so the count stays as it was.
        int stopped = stops[0];
        settle(1000);
        assertEquals("the basket is not asked for again and again", stopped, stops[0]);
    }
}
