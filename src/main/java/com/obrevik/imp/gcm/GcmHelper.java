/*
 * Drives push registration with Google Cloud Messaging and reports the outcome through a
 * GcmListener. startGcmRegistration checks Play Services, then either reuses an ID stored in
 * PrefsManager for the current app version or registers in a background AsyncTask. A fresh ID is
 * compared against the backend's push targets and added there if missing, after which it is
 * persisted together with the version code. All steps share static flags, and callbackCaller
 * reports failure as soon as any step errs, or success once the target fetch, the backend save and
 * the GCM registration have all completed. setCallback must be called before starting.
 */
package com.obrevik.imp.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.client.android.manager.PrefsManager;
import com.obrevik.imp.BuildConfig;
import com.obrevik.imp.R;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.register.AddPushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsParamModel;
import com.obrevik.imp.managers.ApiManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class GcmHelper {

    private static final String TAG = "GcmHelper";
    /**
     * Preference keys under which the registration ID and the app version code it was obtained for
     * are stored as a pair.
     */
    private static final String GCM_REG_ID = "gcmRegistrationId";
    private static final String GCM_REG_APP_VERSION = "gcmRegisteredAppVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Static state shared by every step; a new startGcmRegistration overwrites it for any
     * registration still in flight.
     */
    static GoogleCloudMessaging sGcm;
    static Activity sActivity;
    static GcmListener callback;

    /**
     * Current registration ID, set from preferences or by sGcm.register, then compared against and
     * sent to the backend.
     */
    static String mRegId;
    static GetPushTargetsModel pushTargets;
    /**
     * Completion flags read by callbackCaller; startGcmRegistration resets all four at the start
     * of each run.
     */
    static boolean getTargetsSuccess = false;
    static boolean sendIdToBackendSuccess = false;
    static boolean errorHappened = false;
    static boolean registrationFinished = false;

    public static void setCallback(GcmListener callback) {
        GcmHelper.callback = callback;
    }

    /**
     * Entry point. With a valid stored ID the listener hears success at once, without contacting
     * the backend. Without Play Services only a log line is written and the listener is never
     * called.
     */
    public static void startGcmRegistration(Activity activity) {
        // The flags are reset first, so values left by an earlier run cannot make callbackCaller
        // report early.
        errorHappened = false;
        getTargetsSuccess = false;
        sendIdToBackendSuccess = false;
        registrationFinished = false;
        sActivity = activity;

        // Check device for Play Services APK.
        if (checkPlayServices(sActivity)) {
            sGcm = GoogleCloudMessaging.getInstance(sActivity);
            mRegId = getRegistrationId();

            if (mRegId == null) {
                // The AsyncTask is created and executed on the UI thread, as its contract
                // requires.
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerInBackground();
                    }
                });
            } else {
                callback.onGcmRegistrationFinished(true);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Recoverable problems show the Play Services error dialog on the activity, hence the cast
        // of context to Activity. Either way false is returned and registration stops.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or null if there is no valid existing
     * registration ID.
     */
    private static String getRegistrationId() {
        String registrationId = PrefsManager.getString(GCM_REG_ID, null);
        if (registrationId == null) {
            Log.i(TAG, "Registration not found.");
            return null;
        }
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration is empty.");
            return null;
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = PrefsManager.getInt(GCM_REG_APP_VERSION, 0);
        // A missing version key reads as 0, so an ID stored without a version is also discarded
        // unless VERSION_CODE is 0.
        if (registeredVersion != BuildConfig.VERSION_CODE) {
            Log.i(TAG, "App version changed.");
            return null;
        }
        Log.i(TAG, "Registration found: " + registrationId);
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private static void registerInBackground() {
        // doInBackground runs the blocking register call off the UI thread; onPostExecute then
        // runs back on it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    // startGcmRegistration sets sGcm before this task starts; the check only
                    // recreates it when it is null.
                    if (sGcm == null) {
                        sGcm = GoogleCloudMessaging.getInstance(sActivity);
                    }
                    mRegId = sGcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + mRegId;

                    // The backend exchange starts on the UI thread as soon as the ID exists, so
                    // its results and this task's onPostExecute may arrive in either order.
                    sActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendRegistrationIdToBackend();
                        }
                    });
                } catch (IOException ex) {
                    errorHappened = true;
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Marks the GCM step done. callbackCaller reports success here only if the backend
                // flags are already set; otherwise the backend callback reports later.
                registrationFinished = true;
                callbackCaller();
            }
        }.execute(null, null, null);
    }

    /**
     * Fetches the push targets registered for this client and adds mRegId if it is not among them.
     * The ID is written to preferences only after a successful add; when it is already on the
     * backend, nothing is stored.
     */
    private static void sendRegistrationIdToBackend() {
        final IObreVikApi api = ApiManager.getObreVikApi();
        api.get_client_push_targets(new GetPushTargetsParamModel(), new CallbackBase<GetPushTargetsModel>(sActivity, sActivity.getResources().getString(R.string.alert_message_check), true) {

                    @Override
                    public void onFailed(int errorCode, List params) {
                        Log.e(TAG, errorCode + ": " + params.toString());
                        // The error flag is set before callbackCaller runs, so the listener hears
                        // false.
                        errorHappened = true;
                        callbackCaller();
                        super.onFailed(errorCode, params);
                    }



                    @Override
                    public void onPostExecute() throws Exception {
                        // Every completed request also rechecks the flags through callbackCaller.
                        super.onPostExecute();
                        callbackCaller();
                    }

                    @Override
                    public void onSuccess(GetPushTargetsModel getPushTargetsModel) {
                        // The reply is kept in the static pushTargets field. A null platform list
                        // counts as the ID not being registered.
                        pushTargets = getPushTargetsModel;
                        getTargetsSuccess = true;
                        boolean found = false;
                        if (pushTargets.getPushPlatforms() != null) {
                            for (GetPushTargetsModel.PushPlatformModel pp : pushTargets.getPushPlatforms()) {
                                Log.i(TAG, "Checking ID " + pp.getPush_Id());
                                if (pp.getPush_Id().equals(mRegId)) {
                                    Log.i(TAG, "The ID is registered");
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // When the ID is missing, it is added as a new push target, again from the
                        // UI thread.
                        if (!found) {
                            Log.i(TAG, "The ID is not registered");
                            sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    api.add_client_push_target(new AddPushTargetParamModel(mRegId), new CallbackBase<SimpleModel>(sActivity, sActivity.getResources().getString(R.string.alert_message_check), true) {
                                        @Override
                                        public void onSuccess(SimpleModel addSimpleModel) {
                                            sendIdToBackendSuccess = true;

                                            // Persist the regID - no need to register again.
                                            PrefsManager.putString(GCM_REG_ID, mRegId);
                                            // The version code is stored next to the ID;
                                            // getRegistrationId compares it with
                                            // BuildConfig.VERSION_CODE on later starts.
                                            PrefsManager.putInt(GCM_REG_APP_VERSION, BuildConfig.VERSION_CODE);

                                            if (!sendIdToBackendSuccess) {
                                                errorHappened = true;
                                            }

                                            callbackCaller();
                                        }
                                    });
                                }
                            });
                        } else {
                            // When the ID is already on the backend, it counts as sent without
                            // another request.
                            sendIdToBackendSuccess = true;
                            callbackCaller();
                        }


                    }
                }

        );
    }

    /**
     * Calls the listener with false when the error flag is set, or with true when all three
     * success flags are set. Otherwise it does nothing and leaves a later step to report. Returns
     * whether the listener was called. Example: the targets were fetched and the ID added, but the
     * GCM task's onPostExecute has not yet run. registrationFinished is still false, so nothing is
     * reported until that step calls in.
     */
    private static boolean callbackCaller() {
        boolean called = false;

        if (errorHappened) {
            callback.onGcmRegistrationFinished(!errorHappened);
            called = true;
        } else if (getTargetsSuccess && sendIdToBackendSuccess && registrationFinished) {
            callback.onGcmRegistrationFinished(!errorHappened);
            called = true;
        }

        return called;
    }

}
