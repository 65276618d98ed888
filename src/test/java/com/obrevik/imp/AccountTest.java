/*
 * Runs account flows end to end through the app's real activities and fragments under Robolectric,
 * using server, settle, waitFor, texts and Condition from AppTestBase. Helpers fill and read
 * fields of whatever fragment holds content_frame, press Enter with raw key events and collect
 * alert messages from every shown dialog. They also read the server's private shop object by
 * reflection to count tokens, resets and push targets. Each test then checks what the user sees
 * (toasts, alerts, started intents) and what reached the server, partly through direct ApiManager
 * calls whose outcome Reply records.
 */
package com.obrevik.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.register.DeletePushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsParamModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.activities.LoginActivity;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.MultiActivity;
import com.obrevik.imp.ui.activities.NotificationsActivity;
import com.obrevik.imp.ui.fragments.ChangePasswordFragment;
import com.obrevik.imp.ui.fragments.EditInformationFragment;
import com.obrevik.imp.ui.fragments.ForgottenPasswordFragment;
import com.obrevik.imp.ui.fragments.LoginFragment;
import com.obrevik.imp.ui.fragments.RegisterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs (33-41) run through the app's own screens against the stand-in server. */
public class AccountTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    private static Fragment shown(Activity a) {
        // Every lookup, and so every view, type and text call, runs settle(100) first; the result
        // is whatever fragment content_frame holds then, or null.
        settle(100);
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends View> T view(Activity a, int id) {
        // The unchecked cast lets callers assign to any View type; a wrong id type fails with
        // ClassCastException at the assignment, and a missing fragment or view fails with
        // NullPointerException.
        return shown(a).getView().findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static void enter(View v) {
        // A whole press, down then up, as a keyboard sends it; the tests that use it check the
        // action ran once, so handling on both events would show.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The messages of the alerts shown so far (progress dialogs aside). */
    private static List<String> alerts() {
        List<String> out = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it needs its own exclusion; messages keep the
            // order in which the dialogs were shown.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                out.add(shadowOf((AlertDialog) d).getMessage().toString());
            }
        }
        return out;
    }

    private static String lastDialog() {
        List<String> all = alerts();
        // Null when no alert has been shown, else the newest message.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The stand-in server's state, read to count what reached it. */
    private static Object shop(String field) {
        try {
            // Two reflective steps: the private shop field of server, then the named field of that
            // object; any missing field or access failure becomes a RuntimeException that fails
            // the test.
            Field s = server.getClass().getDeclaredField("shop");
            s.setAccessible(true);
            Object shop = s.get(server);
            Field f = shop.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(shop);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int tokensIssued() {
        // Only the count is used: tests take it before and after, and a difference of 1 means
        // exactly one log-in reached the server.
        return ((Map<?, ?>) shop("tokens")).size();
    }

    /** Logs in through LoginActivity / LoginFragment as a user does. */
    private static ActivityController<LoginActivity> login(String email, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity a = c.get();
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        // Counted before the click, so an alert from earlier in the same test does not end the
        // wait.
        final int alerts = alerts().size();
        view(a, R.id.btnSignin).performClick();
        // Ends on either outcome, a finishing screen for success or a new alert for failure; the
        // caller checks which.
        waitFor(new Condition() {
            public boolean holds() {
                return a.isFinishing() || alerts().size() > alerts;
            }
        });
        return c;
    }

    private static void loginOk(String email, String password) {
        // Fails at once if the log-in ended with an alert instead of closing the screen.
        assertTrue(login(email, password).get().isFinishing());
    }

    /** Result of one call made with the app's ApiManager. */
    static class Reply<T> implements ICallback<T> {
        /**
         * value stays null on failure and error stays null on success, which tests check with
         * assertNull; done is set last in both callbacks.
         */
        T value;
        Integer error;
        boolean done;
        public void onPreExecute() { }
        public void onPostExecute() { }
        public void onSuccess(T response) { value = response; done = true; }
        public void onFailed(int errorCode, List params) { error = errorCode; done = true; }
        /**
         * Returns this, so a call reads as reply.await().value or reply.await().error.
         */
        Reply<T> await() {
            waitFor(new Condition() {
                public boolean holds() {
                    return done;
                }
            });
            return this;
        }
    }

    /** Opens My profile (MULTI) and taps the row with the given text. */
    private static MultiActivity myProfileRow(int rowText) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MultiActivity.class);
        // MultiActivity gets the localized My profile menu title in its fragment extra and is
        // fully set up before the list is searched.
        i.putExtra("fragment", str(R.string.menuitem_my_profile));
        MultiActivity a = Robolectric.buildActivity(MultiActivity.class, i).setup().get();
        ListView list = view(a, R.id.lv_myprofile);
        clickRow(list, str(rowText));
        return a;
    }

    private static void clickRow(ListView list, String text) {
        Adapter ad = list.getAdapter();
        for (int p = 0; p < ad.getCount(); p++) {
            // Rows are built fresh with getView rather than taken from the screen, so rows not yet
            // laid out or scrolled away are found too; the fresh row and the adapter's id go to
            // performItemClick.
            View row = ad.getView(p, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, p, ad.getItemId(p));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Closes a screen as Android does after it finishes or another takes its task's top: at once, before replies come. */
    private static void close(ActivityController<?> c) {
        // Calling finish first makes isFinishing true inside onPause, onStop and onDestroy, as on
        // a real finish.
        c.get().finish();
        c.pause().stop().destroy();
    }

    /** Runs the main looper one task at a time until the condition holds: nothing runs after the task that made it hold. */
    private static void runUntil(Condition c) {
        // Twenty seconds of wall-clock time, after which assertTrue fails with the message timed
        // out.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!c.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                try {
                    // An idle looper may still be waiting for work from background threads, so the
                    // loop sleeps 5 ms and checks again rather than failing.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static Intent nextStarted() {
        // Consumes the next queued started intent, so each call returns a different one; null when
        // none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity the manifest gives an intent to. */
    private static String resolved(Intent i) {
        // resolveActivity gives null when nothing in the manifest matches, which fails the test
        // with NullPointerException.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name;
    }

    /** Taps a group (child < 0) or child row of the always expanded notification list. */
    private static void tap(ExpandableListView elv, int group, int child) {
        // Packed positions turn into flat ones: with group 0 holding two children, group 1 is flat
        // position 3 and its first child is 4.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // A blank View and id 0 are passed, so only the position carries meaning here.
        elv.performItemClick(new View(elv.getContext()), elv.getFlatListPosition(packed), 0);
    }

    // ---------------------------------------------------------------- jobs

    /** Jobs 33 and 41: a wrong password gets the server's error; Enter logs in once, keeps the password encrypted, saves my tickets and registers the device for push. */
    @Test
    public void logInAndRegisterForPush() {
        // First attempt with the wrong password: login returns on the error alert, so the screen
        // must still be open and no token stored.
        final ActivityController<LoginActivity> c = login("anna@example.org", "wrong");
        final LoginActivity a = c.get();
        assertFalse(a.isFinishing());
        assertEquals(str(R.string.E4), lastDialog());
        assertTrue(ApiManager.getApiConfiguration().getUserToken() == null || ApiManager.getApiConfiguration().getUserToken().isEmpty());

        // The file named after the email must not exist yet, so its presence later shows that this
        // log-in wrote it.
        int before = tokensIssued();
        assertFalse(a.getFileStreamPath("anna@example.org").exists());
        type(a, R.id.etPassword, "secret1");
        enter(view(a, R.id.etPassword));
        // runUntil rather than waitFor, so close below runs while the rest of the log-in work is
        // still queued.
        runUntil(new Condition() {
            public boolean holds() {
                return a.isFinishing();
            }
        });
        close(c);
        // Three effects that arrive after the screen is gone: a push target under key 1, a loaded
        // nickname and the ticket file.
        waitFor(new Condition() {
            public boolean holds() {
                return ((Map<?, ?>) shop("pushTargets")).containsKey(1) && ApiManager.getNickName() != null
                        && a.getFileStreamPath("anna@example.org").exists();
            }
        });
        assertTrue(ApiManager.getNickName().startsWith("Anna"));
        assertEquals(Boolean.TRUE, ObjectTransferManager.getObject("login"));
        assertEquals("anna@example.org", ApiManager.getUserName());
        // the password is stored for silent re-login, but not in plain text
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertNotNull(prefs.getString("password", null));
        assertFalse(prefs.getAll().toString().contains("secret1"));
        // After a pause there is exactly one new token, so the down and up of Enter did not log in
        // twice.
        settle(1000);
        assertEquals(1, tokensIssued() - before);

        // GCM stand-in id reached add_client_push_target; the list binds its package-private fields
        String regId;
        try {
            // The id from register() must equal the Push_Id the server holds for its one target,
            // whose platform value is 2.
            regId = GoogleCloudMessaging.getInstance(a).register();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        Reply<GetPushTargetsModel> targets = new Reply<GetPushTargetsModel>();
        ApiManager.getObreVikApi().get_client_push_targets(new GetPushTargetsParamModel(), targets);
        List<GetPushTargetsModel.PushPlatformModel> list = targets.await().value.getPushPlatforms();
        assertEquals(1, list.size());
        assertEquals(regId, list.get(0).getPush_Id());
        assertEquals(2, list.get(0).getPushPlatform());

        // delete_client_push_target (no caller in the app) removes it
        Reply<SimpleModel> deleted = new Reply<SimpleModel>();
        ApiManager.getObreVikApi().delete_client_push_target(new DeletePushTargetParamModel(regId), deleted);
        assertNull(deleted.await().error);
        // A fresh Reply is needed for the second listing, because done stays true once set and
        // await would return the old result at once.
        targets = new Reply<GetPushTargetsModel>();
        ApiManager.getObreVikApi().get_client_push_targets(new GetPushTargetsParamModel(), targets);
        assertTrue(targets.await().value.getPushPlatforms().isEmpty());
    }

    /** Job 34: passwords that differ are cleared with a toast; Enter then registers once and logs the new user in, though the main screen closes the form first. */
    @Test
    public void register() {
        // Built by hand instead of through login, since this test switches to the register form
        // first.
        final ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        type(a, R.id.etEmail, "bo@example.org");
        // The email typed on the log-in form is carried over into the register form, as the next
        // check shows.
        view(a, R.id.tvRegister).performClick();
        assertTrue(shown(a) instanceof RegisterFragment);
        assertEquals("bo@example.org", text(a, R.id.etEmail));
        type(a, R.id.etPassword, "pass123");
        type(a, R.id.etPasswordConfirm, "pass124");
        view(a, R.id.btnSignin).performClick();
        assertEquals(str(R.string.alert_password_mismatch), ShadowToast.getTextOfLatestToast());
        // Both fields are empty when their joined text is the empty string.
        assertEquals("", text(a, R.id.etPassword) + text(a, R.id.etPasswordConfirm));

        type(a, R.id.etPassword, "pass123");
        type(a, R.id.etPasswordConfirm, "pass123");
        enter(view(a, R.id.etPasswordConfirm));
        runUntil(new Condition() {
            public boolean holds() {
                // peek leaves the intent queued, so nextStarted below still returns it.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        close(c); // the main screen (singleTask) closes the log-in screen above it
        waitFor(new Condition() {
            public boolean holds() {
                return "bo@example.org".equals(ApiManager.getUserName());
            }
        });
        settle(1000);
        // Success is a toast, not an alert, and the started intent carries the main screen's
        // action.
        assertNull(lastDialog());
        assertEquals(str(R.string.alert_register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("com.obrevik.intent.action.MAIN", nextStarted().getAction());
        assertFalse(ApiManager.getApiConfiguration().getUserToken().isEmpty());
    }

    /** Job 35: Enter asks once for a reset mail; OK goes back to the log-in form. */
    @Test
    public void forgottenPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(a, R.id.tvForgottenPassword).performClick();
        assertTrue(shown(a) instanceof ForgottenPasswordFragment);
        // Counted before, so the later difference of 1 shows that Enter sent exactly one reset
        // request.
        int before = ((List<?>) shop("passwordResets")).size();
        type(a, R.id.etEmail, "anna@example.org");
        enter(view(a, R.id.etEmail));
        waitFor(new Condition() {
            public boolean holds() {
                return lastDialog() != null;
            }
        });
        settle(1000);
        assertEquals(str(R.string.alert_message_forgot_password_success), lastDialog());
        assertEquals(1, ((List<?>) shop("passwordResets")).size() - before);
        // The success alert's OK is its negative button; pressing it shows LoginFragment again
        // without closing the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shown(a) instanceof LoginFragment);
        assertFalse(a.isFinishing());
    }

    /** Job 36: new passwords that differ get a toast, a wrong old one the server's error; Enter changes it. */
    @Test
    public void changePassword() {
        // A fresh account is made straight through ApiManager, so the password change does not
        // touch the anna account that other tests log in with.
        Reply<RegisterModel> reg = new Reply<RegisterModel>();
        ApiManager.getObreVikApi().register_client(new ClientTokenParamModel("cy@example.org", "first1"), reg);
        assertNull(reg.await().error);
        loginOk("cy@example.org", "first1");
        MultiActivity a = myProfileRow(R.string.submenuitem_change_password);
        assertTrue(shown(a) instanceof ChangePasswordFragment);

        type(a, R.id.etOldPassword, "first1");
        type(a, R.id.etNewPassword, "second2");
        type(a, R.id.etNewPasswordConfirm, "second3");
        view(a, R.id.btnNewPassword).performClick();
        assertEquals(str(R.string.alert_password_mismatch), ShadowToast.getTextOfLatestToast());
        // Joined text equal to first1 means the old password stays while both new fields are
        // cleared.
        assertEquals("first1", text(a, R.id.etOldPassword) + text(a, R.id.etNewPassword) + text(a, R.id.etNewPasswordConfirm));

        type(a, R.id.etOldPassword, "nope");
        type(a, R.id.etNewPassword, "second2");
        type(a, R.id.etNewPasswordConfirm, "second2");
        view(a, R.id.btnNewPassword).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return lastDialog() != null;
            }
        });
        // A wrong old password clears all three fields, unlike the mismatch above.
        assertEquals(str(R.string.E5112), lastDialog());
        assertEquals("", text(a, R.id.etOldPassword) + text(a, R.id.etNewPassword) + text(a, R.id.etNewPasswordConfirm));

        type(a, R.id.etOldPassword, "first1");
        type(a, R.id.etNewPassword, "second2");
        type(a, R.id.etNewPasswordConfirm, "second2");
        enter(view(a, R.id.etNewPasswordConfirm));
        waitFor(new Condition() {
            public boolean holds() {
                // ApiManager holds the new password once the change succeeds, and the wait ends
                // there.
                return "second2".equals(ApiManager.getPassword());
            }
        });
        settle(500);
        assertEquals(str(R.string.alert_success_password_change), ShadowToast.getTextOfLatestToast());
        // Exactly one alert in the whole test, the wrong-password error; success shows a toast
        // instead.
        assertEquals(1, alerts().size());
        // Logging in with the new password shows that the server changed it.
        loginOk("cy@example.org", "second2");
    }

    /** Job 37: the form shows the profile; a too-short phone is refused, then the change is saved. */
    @Test
    public void editProfile() {
        loginOk("anna@example.org", "secret1");
        MultiActivity a = myProfileRow(R.string.submenuitem_profile_settings);
        assertTrue(shown(a) instanceof EditInformationFragment);
        final MultiActivity fa = a;
        // Checked before any field is read, because the form starts empty and fills only when the
        // profile arrives.
        waitFor(new Condition() {
            public boolean holds() {
                return text(fa, R.id.etFirstName).length() > 0 && ApiManager.getNickName() != null;
            }
        });
        assertEquals("Anna Berg 1990-04-12 Bergen +47 555 01 234", text(a, R.id.etFirstName) + " " + text(a, R.id.etLastName) + " "
                + text(a, R.id.etBirthDate) + " " + text(a, R.id.etCity) + " " + text(a, R.id.etPhone));
        assertTrue(((CheckBox) view(a, R.id.etNewsletter)).isChecked());

        type(a, R.id.etPhone, "12345");
        type(a, R.id.etNickName, "Anna B.");
        view(a, R.id.btnChange).performClick();
        assertEquals(str(R.string.alert_invalid_phone), ShadowToast.getTextOfLatestToast());
        // After a pause the nickname is still Anna, so the form with the short phone was not
        // saved.
        settle(300);
        assertEquals("Anna", ApiManager.getNickName());

        type(a, R.id.etPhone, "+47 999 88 777");
        type(a, R.id.etCity, "Oslo");
        type(a, R.id.etCompany, "Berg AS");
        view(a, R.id.btnChange).performClick();
        // The new nickname in ApiManager marks the end of the save; the profile is then read back
        // from the server.
        waitFor(new Condition() {
            public boolean holds() {
                return "Anna B.".equals(ApiManager.getNickName());
            }
        });
        Reply<ClientProfileModel> p = new Reply<ClientProfileModel>();
        ApiManager.getObreVikApi().get_client_profile(new ClientProfileParamModel(), p);
        ClientProfileModel m = p.await().value;
        // The birth date comes back as 1990-04-12 00:00:00 though the form showed only the date,
        // and the last name is unchanged.
        assertEquals("+47 999 88 777 Oslo Berg 1990-04-12 00:00:00 Berg AS", m.getPhone() + " " + m.getCity() + " " + m.getLastName() + " " + m.getBirthdate() + " " + m.getCompany());
    }

    /** Jobs 38 and 39: the drawer logs out and then offers log in; My profile switches the language. */
    @Test
    public void logOutAndChangeLanguage() {
        loginOk("anna@example.org", "secret1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity m = c.get();
        waitFor(new Condition() {
            public boolean holds() {
                // viewPager is a field read directly from the activity; both it and its adapter
                // may still be null right after setup.
                return m.viewPager != null && m.viewPager.getAdapter() != null;
            }
        });
        // Drops the intent started during setup, so later nextStarted calls return only what the
        // drawer taps start.
        nextStarted();
        clickRow((ListView) m.findViewById(R.id.left_drawer), str(R.string.menuitem_logout));
        assertNull(ApiManager.getApiConfiguration().getUserToken());
        assertFalse(ApiManager.isUserIn());
        assertEquals(str(R.string.alert_logout_successful), ShadowToast.getTextOfLatestToast());
        // The intent started by log-out is delivered back to this same MainActivity, after which
        // the drawer offers log in.
        c.newIntent(nextStarted());
        settle(500);
        clickRow((ListView) m.findViewById(R.id.left_drawer), str(R.string.menuitem_login));
        // The log-in row starts an intent that the manifest gives to LoginActivity.
        assertEquals(LoginActivity.class.getName(), resolved(nextStarted()));

        MultiActivity a = myProfileRow(R.string.submenuitem_language);
        final ListView langs = view(a, R.id.lv_language_list);
        waitFor(new Condition() {
            public boolean holds() {
                return langs.getAdapter() != null;
            }
        });
        // Three languages are listed; choosing Deutsch changes both the app's setting and the
        // default Locale, closes the screen and starts the main screen.
        assertEquals(3, langs.getAdapter().getCount());
        clickRow(langs, "Deutsch");
        assertEquals("de", UIManager.getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(a.isFinishing());
        assertEquals("com.obrevik.intent.action.MAIN", nextStarted().getAction());
        // The language is process-wide state, so it is set back to English for the tests that
        // follow.
        IMPApplication.changeLanguage("en");
    }

    /** Job 40: notifications of watched items list their programs or dates; taps open them; delete removes one. */
    @Test
    public void notifications() {
        loginOk("anna@example.org", "secret1");
        // The Notifications row starts its own activity instead of showing a fragment; the real
        // screen is built from that intent next.
        myProfileRow(R.string.submenuitem_notifications);
        Intent open = nextStarted();
        assertEquals(NotificationsActivity.class.getName(), resolved(open));
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class, open).setup().get();
        final ExpandableListView elv = view(a, R.id.lvNotis);
        waitFor(new Condition() {
            public boolean holds() {
                return elv.getExpandableListAdapter() != null;
            }
        });
        ExpandableListAdapter ad = elv.getExpandableListAdapter();
        // Two groups with ids 1001 and 1002, one per watched item: a program with new dates and a
        // venue with new programs.
        assertEquals(2, ad.getGroupCount());
        assertEquals(1001, ad.getGroupId(0));
        assertEquals(1002, ad.getGroupId(1));
        assertEquals("[New dates for Hamlet]", texts(ad.getGroupView(0, true, null, elv)).toString());
        assertEquals("[New programs at Grieg Concert Hall]", texts(ad.getGroupView(1, true, null, elv)).toString());
        assertTrue(ad.getChildrenCount(0) > 0);
        assertEquals("[Peer Gynt Suite]", texts(ad.getChildView(1, 0, false, null, elv)).toString());

        // A group tap opens the watched item itself: the program by id 11, and the venue by its
        // name passed as venueId.
        tap(elv, 0, -1);
        Intent i = nextStarted();
        assertEquals("com.obrevik.intent.action.PROGRAM", i.getAction());
        assertEquals("11", i.getStringExtra("programId"));
        tap(elv, 1, -1);
        i = nextStarted();
        assertEquals("com.obrevik.intent.action.VENUE", i.getAction());
        assertEquals("Grieg Concert Hall", i.getStringExtra("venueId"));
        tap(elv, 1, 0);
        i = nextStarted();
        assertEquals("com.obrevik.intent.action.PROGRAM", i.getAction());
        // A child of the venue group is a program, and it opens by the child's id as a string.
        assertEquals(String.valueOf(ad.getChildId(1, 0)), i.getStringExtra("programId"));

        // A child of the program group is a date: the event is loaded and handed over through
        // ObjectTransferManager before the seat map opens.
        tap(elv, 0, 0);
        waitFor(new Condition() {
            public boolean holds() {
                return ObjectTransferManager.containsKey("programGetEvent");
            }
        });
        assertEquals("com.obrevik.intent.action.AUDITORIUM", nextStarted().getAction());
        assertEquals(ad.getChildId(0, 0), ((ProgramEventModel) ObjectTransferManager.getObject("programGetEvent")).getNetEventId());

        // The remove button is clicked on a freshly built group view, so its listener has to be
        // bound in getGroupView.
        ad.getGroupView(1, true, null, elv).findViewById(R.id.ivNotisRemove).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return elv.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // Only the program group is left.
        assertEquals(1001, elv.getExpandableListAdapter().getGroupId(0));

        // deleting the last one empties the list
        elv.getExpandableListAdapter().getGroupView(0, true, null, elv).findViewById(R.id.ivNotisRemove).performClick();
        // The wait ends when the adapter itself is removed, not when a list of zero groups is
        // shown.
        waitFor(new Condition() {
            public boolean holds() {
                return elv.getExpandableListAdapter() == null;
            }
        });
    }
}
