/*
 * Robolectric tests of the seat map. AuditoriumActivity is opened the way the program screen opens
 * it, the AuditView behind the GL surface is found by reflection, and a tap is played by finding
 * the id colour of a seat or sector and passing that colour to AuditView.onClick. The dialogs a
 * tap raises are confirmed or cancelled through Robolectric's shadows. Results are checked as seat
 * states on the map and as tickets in the basket, read back through the app's API. BasketHold
 * swaps ApiManager's API for a proxy that can hold the app's getBasket calls, so a test decides
 * whether the map or the basket reply comes first.
 */
package com.obrevik.imp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.program.ProgramParamModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
import com.obrevik.imp.datamodels.ticket.BasketTicket;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.CurrencyManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.ui.activities.AuditoriumActivity;
import com.obrevik.imp.ui.view.AuditView;
import com.obrevik.imp.ui.view.audit.Auditorium;
import com.obrevik.imp.ui.view.audit.AuditoriumObject;
import com.obrevik.imp.ui.view.audit.display.IMP_GLSurfaceView;
import com.obrevik.imp.ui.view.audit.display.IMP_Renderer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.obrevik.imp.BuyTest.fillBasket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the seat map up to drawing runs for real; the GL renderer's colour pick is played by the test. */
public class SeatMapTest extends AppTestBase {

    /** One call through the app's own API; the reply, or the error code. */
    static <T> Object call(Call<T> c) {
        // box[0] holds the reply or the Integer error code, and box[1] turns true once either
        // callback runs; an array lets the anonymous callback write both.
        final Object[] box = {null, false};
        c.run(new CallbackBase<T>(null, "", false) {
            public void onSuccess(T r) {
                box[0] = r;
                box[1] = true;
            }

            public void onFailed(int code, List p) {
                box[0] = code;
                box[1] = true;
            }
        });
        // The result is returned as Object, so callers use instanceof or a cast to tell a reply
        // from an error code.
        waitFor(() -> (Boolean) box[1]);
        return box[0];
    }

    interface Call<T> {
        void run(CallbackBase<T> cb);
    }

    /** As ProgramFragment does on an event tap: program and event into OTM, AUDITORIUM with "1" = mode. */
    static <A extends android.app.Activity> A openEvent(Class<A> cls, int programId, int eventId, String mode) {
        // The program is fetched through the API; if the call fails it returns an Integer, and
        // this cast throws.
        ProgramModel p = (ProgramModel) SeatMapTest.<ProgramModel>call(cb -> ApiManager.getObreVikApi().get_program(new ProgramParamModel(programId), cb));
        // Only the event whose net event id matches is stored as programGetEvent, and nothing is
        // stored when no event matches.
        for (ProgramEventModel e : p.getEvents()) {
            if (e.getNetEventId() == eventId) {
                ObjectTransferManager.putObject("programData", p);
                ObjectTransferManager.putObject("programGetEvent", e);
            }
        }
        // the prices need the currency that the app fetched at its start
        waitFor(new Condition() {
            public boolean holds() {
                try {
                    // priceToString throws NullPointerException until the currency is available,
                    // so the wait retries on that exception only.
                    CurrencyManager.priceToString(1);
                    return true;
                } catch (NullPointerException e) {
                    return false;
                }
            }
        });
        // The extra named "1" carries the mode, which is "audit" in these tests.
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM").putExtra("1", mode);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * A depth-first search returns the view itself if it matches, otherwise the first match among
     * its descendants, otherwise null.
     */
    static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses, and any
            // reflection failure is rethrown as a RuntimeException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static AuditView auditView(android.app.Activity a) {
        IMP_GLSurfaceView gl = find(a.getWindow().getDecorView(), IMP_GLSurfaceView.class);
        // The AuditView is the renderer's click listener, and the tests drive it directly.
        return (AuditView) ((IMP_Renderer) field(gl, "mRenderer")).getOnClickListener();
    }

    static String state(AuditView view, int seatId) {
        try {
            // getSeatState throws NullPointerException before the map or the seat's sector has
            // loaded, and null stands for that case.
            return view.getSeatState(seatId);
        } catch (NullPointerException notLoaded) {
            return null;
        }
    }

    /** The host's part of a tap: the renderer reports the id colour it read back under the finger. */
    static void tap(AuditView view, AuditoriumObject.Type type, int id) {
        Auditorium auditorium = (Auditorium) field(view, "auditorium");
        // Every colour with red 0 is tried (i = 300 gives {0, 1, 44}), and the first colour that
        // the auditorium maps to an object of the wanted type and id is passed to onClick.
        for (int i = 0; i < 65536; i++) {
            int[] rgb = {0, i / 256, i % 256};
            AuditoriumObject o = auditorium.getObjectForRGB(rgb);
            if (o != null && o.getType() == type && o.getId() == id) {
                view.onClick(rgb);
                settle(100);
                return;
            }
        }
        throw new AssertionError("not on the map: " + id);
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void confirm(AlertDialog d) {
        // A pause follows the positive button so the reply to the action can arrive.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
    }

    static List<BasketTicket> basket() {
        // The basket is read with the app's own basket id and session data, so it is the same
        // basket that the map fills.
        Object reply = SeatMapTest.<GetBasketModel>call(cb -> ApiManager.getObreVikApi().getBasket(new GetBasketParamModel(BasketManager.getBasketId(), BasketManager.getSessionData()), cb));
        List<BasketTicket> out = new ArrayList<>();
        // A failed call returns an Integer and yields an empty list; otherwise the tickets of
        // every basket entry are collected into one list.
        if (reply instanceof GetBasketModel) {
            for (Integer k : ((GetBasketModel) reply).getBasketArray().keySet()) {
                out.addAll(((GetBasketModel) reply).getBasketArray().get(k).getTickets().values());
            }
        }
        return out;
    }

    /** A slow network for the app's basket requests: held, they wait until release() sends them (they race the map download). */
    static class BasketHold implements InvocationHandler {
        /**
         * This initialiser runs before the constructor body, so it keeps the API that was in place
         * and not the proxy.
         */
        final IObreVikApi real = ApiManager.getObreVikApi();
        List<Object[]> held;
        Method getBasket;

        BasketHold() throws Exception {
            Field instance = ApiManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Field api = ApiManager.class.getDeclaredField("obreVikApi");
            api.setAccessible(true);
            // The private static instance is read, and its obreVikApi field is replaced by a proxy
            // that routes every call to invoke.
            api.set(instance.get(null), Proxy.newProxyInstance(IObreVikApi.class.getClassLoader(), new Class<?>[]{IObreVikApi.class}, this));
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            // While holding, getBasket calls are stored with their arguments and return null, so
            // their callbacks wait; every other call passes through to the real API.
            if (held != null && m.getName().equals("getBasket")) {
                getBasket = m;
                held.add(args);
                return null;
            }
            return m.invoke(real, args);
        }

        void hold() {
            // A new list starts the holding, because release has already sent any earlier held
            // calls.
            held = new ArrayList<>();
        }

        void release() throws Exception {
            List<Object[]> calls = held;
            // held is cleared before the replay, so the replayed calls and any later ones go
            // straight to the real API.
            held = null;
            for (Object[] args : calls) {
                // getBasket was recorded by the first held call; when nothing was held the loop
                // does not run.
                getBasket.invoke(real, args);
            }
        }
    }

    @Test
    public void pickSeatsIntoTheBasketAndOutAndNotOneTakenByAnotherBasket() {
        AuditoriumActivity a = openEvent(AuditoriumActivity.class, 11, 501, "audit");
        final AuditView view = auditView(a);
        // A seat reads FREE only once the map has loaded, because state() returns null before
        // that.
        waitFor(() -> "FREE".equals(state(view, 101101)));
        assertTrue(screenTexts(a).contains("Hamlet"));

        tap(view, AuditoriumObject.Type.SEAT, 101101);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog must name the area and the price, and the message doubles as the failure
        // text.
        assertTrue(message(d), message(d).contains("Stalls") && message(d).contains("450"));
        confirm(d);
        waitFor(() -> "RESERVED".equals(state(view, 101101)));
        TextView price = (TextView) a.findViewById(R.id.tvPrice);
        assertTrue(price.getText().toString(), price.getText().toString().contains("450"));
        // The ticket's product id joins event 501 and seat 101101, the same pattern the other
        // basket's add below uses for seat 101102.
        assertEquals(501101101, Integer.parseInt(basket().get(0).getProductId()));

        // Tapping a seat of the basket offers it back; confirmed, it is free again and out of the basket.
        tap(view, AuditoriumObject.Type.SEAT, 101101);
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        // This must be a new dialog, the give-back one, not the add dialog shown again.
        assertNotSame(d, back);
        confirm(back);
        waitFor(() -> "FREE".equals(state(view, 101101)));
        assertEquals(0, basket().size());

        // Another basket takes a seat the map still shows free: the server refuses it with a dialog.
        Object other = SeatMapTest.<AuditTicketInBasketModel>call(cb -> ApiManager.getObreVikApi().audit_ticket_in_basket(
                new AuditTicketInBasketParamModel(null, 501, 101102, 501101102, "add", null), cb));
        // The reply must be the model and not an Integer error code, so the other basket's add
        // succeeded.
        assertTrue(other instanceof AuditTicketInBasketModel);
        tap(view, AuditoriumObject.Type.SEAT, 101102);
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        // The map still shows the seat free, so the add dialog appears; confirming it reaches the
        // server, which refuses the seat.
        confirm(taken);
        assertEquals("Row 1, seat 2 is already taken.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // After the refusal the seat is still drawn free, and the basket stays empty.
        assertEquals("FREE", state(view, 101102));
        assertEquals(0, basket().size());

        // Opened again, the map shows that seat as not free, and a tap on it asks nothing.
        AuditoriumActivity again = openEvent(AuditoriumActivity.class, 11, 501, "audit");
        final AuditView view2 = auditView(again);
        waitFor(() -> "FREE".equals(state(view2, 101101)));
        // A newly opened map reads the taken seat as UNAVAILABLE.
        assertEquals("UNAVAILABLE", state(view2, 101102));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(view2, AuditoriumObject.Type.SEAT, 101102);
        // The latest dialog is the same object before and after the tap, so the tap raised no
        // dialog.
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sectorMapLoadsATappedSectorsSeatsAndSellsUnnumberedSectorsByQuantity() {
        AuditoriumActivity a = openEvent(AuditoriumActivity.class, 13, 521, "audit");
        final AuditView view = auditView(a);
        // The sector map is loaded once auditorium is set; settle lets more replies arrive before
        // the check that sector 201's seats are still unknown.
        waitFor(() -> field(view, "auditorium") != null);
        settle(300);
        assertNull(state(view, 201101));

        // Tapping sector 201 loads its seats, after which they report FREE.
        tap(view, AuditoriumObject.Type.SECTOR, 201);
        waitFor(() -> "FREE".equals(state(view, 201101)));
        tap(view, AuditoriumObject.Type.SEAT, 201101);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> "RESERVED".equals(state(view, 201101)));

        tap(view, AuditoriumObject.Type.SECTOR, 202);
        // Sector 202 opens a quantity picker instead of a seat map.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) picker.findViewById(R.id.tv_dialog_name)).getText().toString().contains("Floor"));
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(3);
        // Buying three opens the basket screen, named by the fragment extra, and the basket then
        // holds the reserved seat plus the three.
        picker.findViewById(R.id.btn_dialog_buy).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(a.getString(R.string.menuitem_basket), shadowOf(a).getNextStartedActivity().getStringExtra("fragment"));
        assertEquals(4, basket().size());

        // The header opens the event's program.
        a.findViewById(R.id.header).performClick();
        // The header click starts the program screen with programId 13 passed as a string.
        assertEquals("13", shadowOf(a).getNextStartedActivity().getStringExtra("programId"));
    }

    @Test
    public void basketSeatShownWhicheverReplyComesFirstAndCancelledDialogsLeaveNoTrace() throws Exception {
        // fillBasket from BuyTest fills the basket with seat 101105 before the map opens.
        fillBasket(101105);
        BasketHold slow = new BasketHold();
        // Holding begins before the activity is built, so the activity's first basket request
        // waits.
        slow.hold();
        AuditoriumActivity a = openEvent(AuditoriumActivity.class, 11, 501, "audit");
        final AuditView view = auditView(a);
        // The map comes before the basket: the basket's seat is marked once the basket comes.
        waitFor(() -> "FREE".equals(state(view, 101101)));
        slow.release();
        waitFor(() -> "RESERVED".equals(state(view, 101105)));

        // A free seat's dialog cancelled, a tap on the basket's seat still offers it back.
        tap(view, AuditoriumObject.Type.SEAT, 101101);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog is cancelled, and the next tap must still raise its own give-back dialog.
        add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(view, AuditoriumObject.Type.SEAT, 101105);
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(add, back);

        // That one cancelled too, a seat taken here and given back is free, not redrawn as in the basket.
        back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(view, AuditoriumObject.Type.SEAT, 101101);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> "RESERVED".equals(state(view, 101101)));
        tap(view, AuditoriumObject.Type.SEAT, 101101);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // A fixed pause is used instead of a wait because the state is expected to stay FREE; the
        // check is that no later reply redraws the seat as in the basket.
        settle(1000);
        assertEquals("FREE", state(view, 101101));

        // The basket's seat given back: the reloaded map, come before the new basket, shows it free.
        tap(view, AuditoriumObject.Type.SEAT, 101105);
        // The current auditorium object is kept so that the wait below can detect the map being
        // replaced by a reload.
        final Object before = field(view, "auditorium");
        // The basket is held again, so the reloaded map arrives before the new basket.
        slow.hold();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> field(view, "auditorium") != before);
        slow.release();
        settle(300);
        assertEquals("FREE", state(view, 101105));
        assertEquals(2, basket().size());
    }

    @Test
    public void mapBoundsSpanAllPointsAlsoBelowZero() throws Exception {
        // One triangle pair per object, as the server writes them; the seat's last point lies outside the sector.
        Auditorium auditorium = new Auditorium("r:1;A;-300;-200;-100;-200;-100;-50;-300;-200;-100;-50;-300;-50\n"
                + "s:7;1-1;-290;-190;-260;-190;-260;-160;-290;-190;-260;-160;-320;-40");
        // Bounds are the minimum and maximum over all points of both objects. x runs from the
        // seat's -320 to the sector's -100, and y runs from the sector's -200 to the seat's -40,
        // so bounds started at 0 would fail.
        assertEquals(-320f, auditorium.getData().getMinX(), 0f);
        assertEquals(-100f, auditorium.getData().getMaxX(), 0f);
        assertEquals(-200f, auditorium.getData().getMinY(), 0f);
        assertEquals(-40f, auditorium.getData().getMaxY(), 0f);
    }
}
