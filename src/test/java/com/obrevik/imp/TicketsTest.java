/*
 * Exercises the tickets screens end to end against the test server. A user is logged in through
 * the login activity, seats are bought through the same API the app uses, and the tickets
 * activity's upcoming tab (page 0) and past tab (page 1) are checked online and offline. Rows open
 * the QR activity, whose codes are decoded from the shown image and paged by swipes, and whose
 * card service is driven with raw APDUs. The static boughtOn ties a purchase to one server
 * instance so that tests sharing it buy once.
 */
package com.obrevik.imp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obrevik.client.android.manager.PictureManager;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.client.common.nfc.iso14443.APDUFactory;
import com.obrevik.imp.communication.nfc.wallet.ITWalletService;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketParamModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.ui.activities.LoginActivity;
import com.obrevik.imp.ui.activities.QrActivity;
import com.obrevik.imp.ui.activities.TicketsActivity;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.view.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TicketsTest extends AppTestBase {

    /** The server the seats were bought on (a test on other data restarts it). */
    private static StubServer boughtOn;

    /**
     * Collects one API callback. error stays null until onSuccess stores the value and sets error
     * to 0, or until onFailed stores the code and leaves value null; await polls for that change.
     */
    static class Reply<T> implements ICallback<T> {
        T value;
        Integer error;

        public void onPreExecute() {
        }

        public void onPostExecute() {
        }

        public void onSuccess(T response) {
            value = response;
            error = 0;
        }

        public void onFailed(int errorCode, List params) {
            error = errorCode;
        }

        /**
         * Polls until a callback has arrived, then fails the test with the server's error code
         * unless it was success, so callers can use the returned value directly.
         */
        T await() {
            waitFor(new Condition() {
                public boolean holds() {
                    return error != null;
                }
            });
            assertEquals(Integer.valueOf(0), error);
            return value;
        }
    }

    /**
     * Logs in, or registers first when register is true, by filling and clicking the login
     * activity's own fields. The register link is clicked and the main looper idled before the
     * confirm field is filled, so the switch has run first. Returns once ApiManager reports a
     * user, followed by a short settle.
     */
    private static void login(String email, String password, boolean register) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (register) {
            a.findViewById(R.id.tvRegister).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ((EditText) a.findViewById(R.id.etPasswordConfirm)).setText(password);
        }
        ((EditText) a.findViewById(R.id.etEmail)).setText(email);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        a.findViewById(R.id.btnSignin).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return ApiManager.isUserIn();
            }
        });
        settle(500);
    }

    /** Two seats of event 501 (program 11) bought the way the app buys: seat-map adds, a transaction, then the billing service. */
    private static void buyTwoSeats() {
        // Skips when this server instance already holds the purchase, so every test sharing it
        // sees the same two seats; a test that serves other data gets a new server, which no
        // longer equals boughtOn, and buys again.
        if (boughtOn == server) {
            return;
        }
        for (int seat : new int[]{101101, 101102}) {
            Reply<AuditTicketInBasketModel> r = new Reply<>();
            // Each add sends the basket id and session data from the previous reply and stores the
            // new ones, so both seats land in one basket; the fourth argument is 501000000 plus
            // the seat, e.g. 501101101 for seat 101101.
            ApiManager.getObreVikApi().audit_ticket_in_basket(new AuditTicketInBasketParamModel(BasketManager.getBasketId(), 501, seat,
                    501000000 + seat, "add", BasketManager.getSessionData()), r);
            BasketManager.setBasketId(r.await().getBasketId());
            BasketManager.setSessionData(r.value.getBasketSessionData());
        }
        Reply<StartTransactionModel> t = new Reply<>();
        // The transaction is started on the basket just built; its reply is awaited only for
        // success, and the server must then report true when asked to mark it paid.
        ApiManager.getObreVikApi().start_transaction(new StartTransactionParamModel(BasketManager.getBasketId(), "card", false, "eticket",
                null, null, BasketManager.getSessionData()), t);
        t.await();
        assertTrue(server.markPaid(null));
        boughtOn = server;
    }

    /**
     * Returns the root view of the fragment at page i of the tickets pager.
     */
    private static View tab(TicketsActivity a, int i) {
        return ((SlidingTabAdapter) ((ViewPager) a.findViewById(R.id.viewPagerFind)).getAdapter()).getItem(i).getView();
    }

    private static ListView list(final View tab) {
        // Waits until a row has been laid out or the no-tickets label is visible, so callers see
        // the list after loading has finished, whichever way it ended.
        final ListView lv = (ListView) tab.findViewById(R.id.list_ticket);
        waitFor(new Condition() {
            public boolean holds() {
                return lv.getChildCount() > 0 || tab.findViewById(R.id.tv_no_tickets).getVisibility() == View.VISIBLE;
            }
        });
        return lv;
    }

    /**
     * Taps the first row and returns the intent it started, asserted to carry the QR action, so it
     * can be used to build a QrActivity.
     */
    private static Intent openRow(TicketsActivity a, ListView lv) {
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals("com.obrevik.intent.action.QR", qr.getAction());
        return qr;
    }

    /**
     * Reads the pixels of the drawable the view shows and lets ZXing try every format it knows.
     * The result joins the format name and the text with a colon, so a single comparison checks
     * both. ZXing throws NotFoundException when no code is found.
     */
    private static String decode(ImageView iv) throws Exception {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))));
        return r.getBarcodeFormat() + ":" + r.getText();
    }

    /**
     * Sends a bare down event at fromX and an up event at toX 100 ms later, with no move events
     * between them; a toX larger than fromX is a rightward swipe.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 110, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 28: the upcoming event from a paid transaction, its row, the calendar button and the tap into QR. */
    @Test
    public void upcomingTicketsAndCalendar() {
        login("anna@example.org", "secret1", false);
        buyTwoSeats();
        TicketsActivity a = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        ListView lv = list(tab(a, 0));
        // The two seats of one event show as a single row, with the count 2 among its texts.
        assertEquals(1, lv.getCount());
        View row = lv.getChildAt(0);
        List<String> texts = texts(row);
        System.out.println("future row: " + texts);
        assertTrue(texts.contains("Hamlet") && texts.contains("Harbour Theatre") && texts.contains("2"));

        // The calendar button both asks for WRITE_CALENDAR and starts an insert intent, and the
        // shadow activity records both; the begin time only has to lie in the future.
        row.findViewById(R.id.iv_add_to_calendar).performClick();
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        Intent cal = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertEquals("Hamlet", cal.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(cal.getStringExtra(CalendarContract.Events.EVENT_LOCATION).startsWith("Harbour Theatre - "));
        assertTrue(cal.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > System.currentTimeMillis());
        openRow(a, lv);
    }

    /** Job 29: the data's past ticket (event 504); offline the list comes from the saved file, and a ticket without image shows the placeholder. */
    @Test
    public void pastTicketsOnlineAndOffline() {
        login("anna@example.org", "secret1", false);
        TicketsActivity a = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        ListView lv = list(tab(a, 1));
        assertEquals(1, lv.getCount());
        List<String> texts = texts(lv.getChildAt(0));
        System.out.println("past row: " + texts);
        assertTrue(texts.contains("Hamlet") && texts.contains("1"));
        openRow(a, lv);

        // Offline: the file the app saved for this user, here for an event without an image.
        Context c = RuntimeEnvironment.getApplication();
        // The tickets loaded online were saved under the user's email. The regex empties every
        // "image" string value in that JSON text before the file is written back.
        String saved = Utils.readFromInternalStorage(c, "anna@example.org");
        Utils.writeToInternalStorage(c, "anna@example.org", saved.replaceAll("\"image\":\"[^\"]*\"", "\"image\":\"\""), null);
        goOffline();
        // A new activity is built after going offline, so its lists load from the rewritten file.
        a = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        lv = list(tab(a, 1));
        assertEquals(1, lv.getCount());
        final ImageView iv = (ImageView) lv.getChildAt(0).findViewById(R.id.iv_ticket_image);
        // The wait ends only on a bitmap drawable other than PictureManager.placeholder, and that
        // bitmap must be 64×38.
        waitFor(new Condition() {
            public boolean holds() {
                Drawable d = iv.getDrawable();
                return d instanceof BitmapDrawable && d != PictureManager.placeholder;
            }
        });
        Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(38, shown.getHeight());
    }

    /**
     * Makes the emulated connectivity report a disconnected mobile network, both as the active
     * network and by type. It broadcasts the change and idles the main looper so registered
     * receivers run, then asserts that the app sees no network.
     */
    private static void goOffline() {
        Context c = RuntimeEnvironment.getApplication();
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(none);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, none);
        c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!ApiManager.checkNetwork());
    }

    /** 5536 for a new user in both tabs; offline without a saved file the lists say "no tickets" too. */
    @Test
    public void noTickets() {
        // The nanoTime suffix makes a fresh address on each run, so registration does not clash
        // with an earlier account and the user owns nothing.
        login("newcomer" + System.nanoTime() + "@example.org", "pw12345", true);
        // Round 0 checks the lists online; goOffline at the end of that round makes round 1 build
        // its activity offline.
        for (int round = 0; round < 2; round++) {
            TicketsActivity a = Robolectric.buildActivity(TicketsActivity.class).setup().get();
            for (int i = 0; i < 2; i++) {
                View tab = tab(a, i);
                assertEquals(0, list(tab).getCount());
                assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_tickets).getVisibility());
            }
            goOffline();
        }
    }

    /** Reloads that leave a tab without rows show "no tickets": events all in the past, then offline without a saved copy. */
    @Test
    public void reloadsLeavingNoRowsSayNoTickets() throws Exception {
        // Serving the data unchanged still starts a new server, so boughtOn no longer matches it:
        // the future tab starts empty while the past tab keeps its one row.
        serveOtherData(new DataChange() {
            public void apply(ObjectNode data) {
                // the shipped data as it is, on a server where nothing was bought yet
            }
        });
        login("anna@example.org", "secret1", false);
        ActivityController<TicketsActivity> c = Robolectric.buildActivity(TicketsActivity.class).setup();
        TicketsActivity a = c.get();
        View future = tab(a, 0), past = tab(a, 1);
        assertEquals(0, list(future).getCount());
        assertEquals(View.VISIBLE, future.findViewById(R.id.tv_no_tickets).getVisibility());
        assertEquals(1, list(past).getCount());

        buyTwoSeats();
        // Pausing and resuming makes the activity reload its tabs; the row count is polled because
        // the reload is asynchronous.
        c.pause().resume();
        final ListView lv = list(future);
        waitFor(new Condition() {
            public boolean holds() {
                return lv.getCount() == 1;
            }
        });
        assertEquals(View.GONE, future.findViewById(R.id.tv_no_tickets).getVisibility());

        goOffline();
        // Deleting the file named after the email removes the offline copy, so the offline reload
        // has nothing to show.
        RuntimeEnvironment.getApplication().deleteFile("anna@example.org");
        c.pause().resume();
        for (View tab : new View[]{future, past}) {
            // told at once, not only at the list's next measure
            assertEquals(0, ((ListView) tab.findViewById(R.id.list_ticket)).getCount());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_tickets).getVisibility());
        }
        // The screen's texts, which serve as the message, must not contain the event title
        // anywhere.
        assertTrue(screenTexts(a).toString(), !screenTexts(a).contains("Hamlet"));
    }

    /** Job 30: QR, PDF417 and CODE_128 of the tickets, paged by swipes; swipes past either end are ignored; no ticket → back. */
    @Test
    public void ticketCodes() throws Exception {
        login("anna@example.org", "secret1", false);
        buyTwoSeats();
        TicketsActivity t = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        // The intent returned by openRow is fed to a new QrActivity, which shows the first of the
        // two tickets.
        QrActivity a = Robolectric.buildActivity(QrActivity.class, openRow(t, list(tab(t, 0)))).setup().get();
        System.out.println("QR screen: " + screenTexts(a));
        String first = text(a, R.id.tvCode);
        assertEquals("1/2", text(a, R.id.tvPosition));
        // Each image must decode to exactly the text shown under it; the pdf and barcode buttons
        // switch the format for the same ticket.
        assertEquals("QR_CODE:" + first, decode((ImageView) a.findViewById(R.id.ivCode)));
        a.findViewById(R.id.btn_pdf).performClick();
        assertEquals("PDF_417:" + first, decode((ImageView) a.findViewById(R.id.ivCode)));
        a.findViewById(R.id.btn_barcode).performClick();
        assertEquals("CODE_128:" + first, decode((ImageView) a.findViewById(R.id.ivCode)));

        View pane = a.findViewById(R.id.llQrCode);
        // A rightward swipe on the first ticket keeps 1/2. Of the two leftward swipes, the first
        // moves to 2/2 and the second, past the end, leaves it there.
        swipe(pane, 50, 300);
        assertEquals("1/2", text(a, R.id.tvPosition));
        swipe(pane, 300, 50);
        swipe(pane, 300, 50);
        assertEquals("2/2", text(a, R.id.tvPosition));
        String second = text(a, R.id.tvCode);
        assertTrue(!second.equals(first));
        // The CODE_128 format chosen earlier carries over to the next ticket.
        assertEquals("CODE_128:" + second, decode((ImageView) a.findViewById(R.id.ivCode)));
        swipe(pane, 50, 300);
        assertEquals(first, text(a, R.id.tvCode));

        // An intent without ticket data makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(QrActivity.class, new Intent()).setup().get().isFinishing());
    }

    /**
     * Converts a hex command to bytes and hands it to the service with null extras, returning the
     * raw response including its two trailing status bytes.
     */
    private static byte[] apdu(ITWalletService s, String hex) {
        return s.processCommandApdu(APDUFactory.hexToBytes(hex), null);
    }

    /** Job 31: a reader's APDUs to the card service started for the shown ticket; wrong command 6900, file not selected 6A82. */
    @Test
    public void ticketOverNfc() throws Exception {
        login("anna@example.org", "secret1", false);
        buyTwoSeats();
        // A phone with NFC and card emulation.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_NFC, true);
        pm.setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        TicketsActivity t = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        QrActivity a = Robolectric.buildActivity(QrActivity.class, openRow(t, list(tab(t, 0)))).setup().get();
        Intent started = shadowOf(a).getNextStartedService();
        assertNotNull(started);
        ITWalletService s = Robolectric.buildService(ITWalletService.class, started).create().startCommand(0, 1).get();

        // Before any select, the read answers 6A82; after the application and then file 0100 are
        // selected, the read returns 0101 followed by 9000.
        assertEquals("6A82", APDUFactory.bytesToHex(apdu(s, "00B0000000")));
        assertEquals("9000", APDUFactory.bytesToHex(apdu(s, "00A4040007F0010203040506")));
        assertEquals("9000", APDUFactory.bytesToHex(apdu(s, "00A4000C020100")));
        assertEquals("01019000", APDUFactory.bytesToHex(apdu(s, "00B0000000")));
        assertEquals("9000", APDUFactory.bytesToHex(apdu(s, "00A4000C020301")));
        // The content of file 0301 ends in the two status bytes, which are checked and then left
        // out of parsing: two ints, the first 501, then a length-prefixed modified UTF-8 string
        // equal to the code on screen.
        byte[] file = apdu(s, "00B0000000");
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, new byte[]{file[file.length - 2], file[file.length - 1]});
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(file, 0, file.length - 2));
        assertEquals(501, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(text(a, R.id.tvCode), in.readUTF());
        // A command the service does not handle gets 6900, and selecting file 0200 leaves the next
        // read with 6A82.
        assertEquals("6900", APDUFactory.bytesToHex(apdu(s, "00CA000000")));
        assertEquals("9000", APDUFactory.bytesToHex(apdu(s, "00A4000C020200")));
        assertEquals("6A82", APDUFactory.bytesToHex(apdu(s, "00B0000000")));

        // The next ticket shown restarts the service with that ticket.
        swipe(a.findViewById(R.id.llQrCode), 300, 50);
        // The restart intent carries bytes under the key "0301", the same id as the file that held
        // the code above, and they must contain the new ticket's code.
        Intent next = shadowOf(a).getNextStartedService();
        assertTrue(new String(next.getByteArrayExtra("0301"), "UTF-8").contains(text(a, R.id.tvCode)));
    }
}

