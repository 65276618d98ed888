package com.obrevik.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrevik.client.android.manager.ObjectTransferManager;
import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.register.DeletePushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.activities.LoginActivity;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.MultiActivity;
import com.obrevik.imp.ui.activities.NotificationsActivity;
import com.obrevik.imp.ui.fragments.ChangePasswordFragment;
import com.obrevik.imp.ui.fragments.EditInformationFragment;
import com.obrevik.imp.ui.fragments.ForgottenPasswordFragment;
import com.obrevik.imp.ui.fragments.RegisterFragment;
import com.obrevik.imp.ui.navigation.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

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
        settle(100);
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends View> T view(Activity a, int id) {
        return shown(a).getView().findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static void enter(View v) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String lastDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** The stand-in server's state, read to count what reached it. */
    private static Object shop(String field) {
        try {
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
        return ((java.util.Map<?, ?>) shop("tokens")).size();
    }

    /** Logs in through LoginActivity / LoginFragment as a user does. */
    private static ActivityController<LoginActivity> login(String email, String password) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity a = c.get();
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        view(a, R.id.btnSignin).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return a.isFinishing() || lastDialog() != null;
            }
        });
        return c;
    }

    private static void loginOk(String email, String password) {
        assertTrue(login(email, password).get().isFinishing());
        waitFor(new Condition() {
            public boolean holds() {
                return ApiManager.getNickName() != null;
            }
        });
    }

    /** Result of one call made with the app's ApiManager. */
    static class Reply<T> implements ICallback<T> {
        T value;
        Integer error;
        boolean done;
        public void onPreExecute() { }
        public void onPostExecute() { }
        public void onSuccess(T response) { value = response; done = true; }
        public void onFailed(int errorCode, List params) { error = errorCode; done = true; }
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
        i.putExtra("fragment", str(R.string.menuitem_my_profile));
        MultiActivity a = Robolectric.buildActivity(MultiActivity.class, i).setup().get();
        ListView list = view(a, R.id.lv_myprofile);
        clickRow(list, str(rowText));
        return a;
    }

    private static void clickRow(ListView list, String text) {
        Adapter ad = list.getAdapter();
        for (int p = 0; p < ad.getCount(); p++) {
            Object item = ad.getItem(p);
            String t = item instanceof NavDrawerItem ? ((NavDrawerItem) item).getTitle() : String.valueOf(item);
            if (t.equals(text)) {
                list.performItemClick(ad.getView(p, null, list), p, ad.getItemId(p));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    // ---------------------------------------------------------------- jobs

    /** Jobs 33 and 41: a wrong password gets the server's error; Enter logs in once and registers the device for push. */
    @Test
    public void logInAndRegisterForPush() {
        ActivityController<LoginActivity> c = login("anna@example.org", "wrong");
        LoginActivity a = c.get();
        assertFalse(a.isFinishing());
        assertEquals(str(R.string.E4), lastDialog());
        assertTrue(ApiManager.getApiConfiguration().getUserToken() == null || ApiManager.getApiConfiguration().getUserToken().isEmpty());

        int before = tokensIssued();
        type(a, R.id.etPassword, "secret1");
        enter(view(a, R.id.etPassword));
        waitFor(new Condition() {
            public boolean holds() {
                return "Anna".equals(ApiManager.getNickName());
            }
        });
        assertTrue(a.isFinishing());
        assertEquals(Boolean.TRUE, ObjectTransferManager.getObject("login"));
        assertEquals("anna@example.org", ApiManager.getUserName());
        settle(1000);
        assertEquals(1, tokensIssued() - before);

        // GCM stand-in id reached add_client_push_target; the list binds its package-private fields
        String regId;
        try {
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
        targets = new Reply<GetPushTargetsModel>();
        ApiManager.getObreVikApi().get_client_push_targets(new GetPushTargetsParamModel(), targets);
        assertTrue(targets.await().value.getPushPlatforms().isEmpty());
    }
}
