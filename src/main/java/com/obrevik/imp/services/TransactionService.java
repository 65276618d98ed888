package com.obrevik.imp.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.imp.R;
import com.obrevik.imp.communication.api.IObreVikApi;
import com.obrevik.imp.datamodels.transaction.GetTransactionInProgressParamModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.activities.TicketsActivity;

import java.util.List;

/**
 * Started service that polls the transaction status every timeBetweenApiCalls ms. When the status
 * reaches 2 or more, it broadcasts the status and posts a notification. onHandleIntent is empty;
 * all work runs in the timer and API callbacks.
 */
public class TransactionService extends IntentService {
    private static final String TAG = "TransactionService";


    private static final int NOTIFICATION_ID = 123456789;
    String text;
    String title;
    private NotificationManager notificationManager;
    IObreVikApi api = ApiManager.getObreVikApi();
    /**
     * Delay before each status request, in milliseconds. The one-second ticks do nothing.
     */
    private int timeBetweenApiCalls = 10000;
    Intent intent;
    String email = ApiManager.getUserName();
    String basketId;
    private CountDownTimer timer;
    private boolean destroyed;


    public TransactionService() {
        super("TransactionService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService's own start is not called: it would run the empty onHandleIntent and stop the
        // service at once, while the timer below still polls.
        // This basket id is sent with every poll. BasketManager.getBasketId() is only logged.
        basketId = intent.getStringExtra(Constants.BASKETID);
        // The first request fires 10 s later, so notificationManager is set below before any
        // callback can use it. A second start only hands the running poll the new basket id.
        if (timer == null) {
            countDownTimer();
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Asks the system to recreate the service with this intent if it is killed while polling.
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result notification is posted just before the service stops itself, so it stays.
        destroyed = true;
        timer.cancel();
    }

    // Polls the transaction status until it is finished, then notifies the user
    private void countDownTimer() {
        // Each call starts a one-shot timer. onFinish makes one request, and the callbacks call
        // this method again for the next poll, until the service is destroyed. Failed requests retry
        // every 10 s with no limit.
        if (destroyed) {
            return;
        }
        timer = new CountDownTimer(timeBetweenApiCalls, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.e(TAG, "szerv\u00edz");
                Log.d(TAG, "" + BasketManager.getBasketId());
                api.get_transaction_in_progress(new GetTransactionInProgressParamModel(basketId, false, BasketManager.getSessionData()),
                        new CallbackBase<TransactionInProgressModel>(null, "", false) {
                            @Override
                            public void onSuccess(TransactionInProgressModel transactionInProgressModel) {
                                // Session data from every response is stored first, so the next
                                // poll sends the latest value.
                                BasketManager.setSessionData(transactionInProgressModel.getBasketSessionData());

                                // Status is a numeric string. Values below 2 keep polling, and a
                                // non-numeric status throws NumberFormatException.
                                if (Integer.parseInt(transactionInProgressModel.getStatus()) >= 2) {
                                    title = getResources().getString(R.string.notification_title);

                                    Intent resultIntent = new Intent();
                                    resultIntent.setAction(Constants.RECEIVER);
                                    // Receivers registered for Constants.RECEIVER get the raw
                                    // status string under the "status" key.
                                    resultIntent.putExtra(Constants.INTETNT_TRANSACTION_STATUS, transactionInProgressModel.getStatus());
                                    sendBroadcast(resultIntent);

                                    // Exactly 2 means failure; any higher value is treated as
                                    // success.
                                    if (Integer.parseInt(transactionInProgressModel.getStatus()) == 2) {
                                        Log.e(TAG, "status 2");
                                        setOnFail();
                                    } else {
                                        Log.e(TAG, "else");

                                        setOnSuccess();

                                    }
                                    // setOnFail or setOnSuccess must run first, because they set
                                    // the text and intent used here.
                                    showNotification();
                                    stopSelf();
                                } else {
                                    countDownTimer();
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, List params) {
                                countDownTimer();
                            }
                        }
                );
            }
        }.start();
    }

    private void setOnFail() {
        text = getResources().getString(R.string.notification_message_fail);
        intent = new Intent(this, TicketsActivity.class);
    }

    private void setOnSuccess() {
        // The user name is read once, when the service object is created.
        text = getResources().getString(R.string.notification_message_success, email);
        intent = new Intent(this, TicketsActivity.class);
    }

    private void showNotification() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.noti_icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

}
