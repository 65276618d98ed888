/*
 * Singleton holding the current basket ID, session data and sum, plus a countdown for the basket;
 * the ID and session data are also persisted in PrefsManager. startCountdown reports the remaining
 * seconds to the TimeRemaining listener every second. On expiry it clears the basket ID and
 * notifies TimeStop. init must run first, and both static listeners must be set before a countdown
 * starts.
 */
package com.obrevik.imp.managers;

import android.os.CountDownTimer;
import android.util.Log;

import com.obrevik.client.android.manager.PrefsManager;

public class BasketManager {

    private static BasketManager instance;

    private String basketId;
    private String sum;
    private String sessionData;

    private CountDownTimer countDownTimer;

    private boolean isTransactionInProgress;

    /**
     * Set by callers; the timer calls both without null checks.
     */
    public static TimeRemaining timeElapse;
    public static TimeStop timeStop;

    /**
     * Restores the persisted basket ID and session data; the sum starts null and the transaction
     * flag false.
     */
    private BasketManager() {
        basketId = PrefsManager.getString("basketId", null);
        sessionData = PrefsManager.getString("sessionData", null);
    }

    public interface TimeRemaining {
        void secondRemaining(Long second);
    }

    public interface TimeStop {
        void stopping();
    }

    public static void init() throws Exception {
        if (instance != null) {
            throw new Exception("BasketManager already initialized!");
        }
        instance = new BasketManager();
    }

    public static void startCountdown(long time) {
        // time is in seconds. Example: time 300 gives a 300000 ms timer, and a tick with 4999 ms
        // left reports 4, because the division truncates.
        instance.countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeElapse.secondRemaining(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Expiry empties the basket ID in memory and in preferences before telling the
                // listener.
                setBasketId("");
                timeStop.stopping();
            }
        };
        instance.countDownTimer.start();
    }

    /**
     * Requires a started timer, since countDownTimer is dereferenced. Like expiry, it clears the
     * basket ID and calls the stop listener.
     */
    public static void stopCountdown() {
        setBasketId("");
        timeStop.stopping();
        instance.countDownTimer.cancel();
        instance.countDownTimer = null;
    }

    public static CountDownTimer getTimer() {
        return instance.countDownTimer;
    }

    public static void setTimer(CountDownTimer timer) {
        instance.countDownTimer = timer;
    }

    public static String getBasketId() {
        Log.d("BasketManager", "My Basket id: " + instance.basketId);
        return instance.basketId;
    }

    public static void setBasketId(String basketId) {
        instance.basketId = basketId;
        PrefsManager.putString("basketId", basketId);
    }

    public static String getSessionData() {
        return instance.sessionData;
    }

    public static void setSessionData(String sessionData) {
        instance.sessionData = sessionData;
        PrefsManager.putString("sessionData", sessionData);
    }

    public static String getBasketSum() {
        return instance.sum;
    }

    /**
     * Held in memory only, unlike the basket ID and session data.
     */
    public static void setBasketSum(String basketSum) {
        instance.sum = basketSum;
    }


    public static boolean isTransactionInProgress() {
        return instance.isTransactionInProgress;
    }

    public static void setIsTransactionInProgress(boolean isTransactionInProgress) {
        instance.isTransactionInProgress = isTransactionInProgress;
    }
}
