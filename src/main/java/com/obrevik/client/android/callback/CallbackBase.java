/*
 * Wraps each request in UI feedback. onPreExecute turns on either a refresh indicator or a
 * progress dialog, onPostExecute turns off whichever was turned on, and onFailed routes the error
 * to UIManager. Subclasses supply only onSuccess. The constructors choose the mode: a refresh
 * callback takes precedence and disables the dialog. The progressShown flag is the only state
 * shared between the pre and post hooks.
 */
package com.obrevik.client.android.callback;

import android.app.Activity;
import android.app.Fragment;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.client.common.communication.ICallback;
import com.obrevik.client.common.communication.IRefreshCallback;

import java.util.List;

/**
 * Base of the app's callbacks. While the request runs it shows either a progress dialog with the
 * given message (when asked to) or the refresh indicator; failures go to UIManager. Members other
 * than the ICallback methods stay private, so names inside the anonymous subclasses keep
 * resolving to their enclosing classes.
 */
public abstract class CallbackBase<T> implements ICallback<T> {

    /** One name for every request, so overlapping shows and hides stay balanced in UIManager. */
    private static final String PROGRESS_NAME = CallbackBase.class.getName();

    private final Activity activity;
    private final Fragment fragment;
    private final String message;
    private final boolean showProgress;
    private final IRefreshCallback refreshCallback;
    /**
     * Set in onPreExecute only when a show was attempted and cleared in onPostExecute, so each
     * hide matches exactly one show.
     */
    private boolean progressShown;

    public CallbackBase(Activity activity, String message, boolean showProgress) {
        this(activity, null, message, showProgress);
    }

    public CallbackBase(Activity activity, Fragment fragment, String message, boolean showProgress) {
        this.activity = activity;
        this.fragment = fragment;
        this.message = message;
        this.showProgress = showProgress;
        this.refreshCallback = null;
    }

    /**
     * Refresh mode: message stays null and showProgress false, so onPreExecute never opens the
     * dialog here.
     */
    public CallbackBase(Activity activity, Fragment fragment, IRefreshCallback refreshCallback) {
        this.activity = activity;
        this.fragment = fragment;
        this.message = null;
        this.showProgress = false;
        this.refreshCallback = refreshCallback;
    }

    public CallbackBase(Activity activity, IRefreshCallback refreshCallback) {
        this(activity, null, refreshCallback);
    }

    /**
     * Prefers the explicit activity, then the fragment's current host. That host is null while the
     * fragment is detached, so callers must handle a null result.
     */
    private Activity currentActivity() {
        if (activity != null) {
            return activity;
        }
        return fragment != null ? fragment.getActivity() : null;
    }

    @Override
    public void onPreExecute() throws Exception {
        if (refreshCallback != null) {
            refreshCallback.setRefreshing(true);
            return;
        }
        Activity a = currentActivity();
        // Skips the dialog when there is no live screen to attach it to: no host, a finishing
        // host, or a fragment that is not added.
        if (showProgress && a != null && !a.isFinishing() && (fragment == null || fragment.isAdded())) {
            // The flag is set before the call, so onPostExecute still issues the hide even when
            // showProgressBar throws.
            progressShown = true;
            try {
                UIManager.showProgressBar(a, PROGRESS_NAME, message, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostExecute() throws Exception {
        // In refresh mode the indicator is turned off unconditionally, mirroring the unconditional
        // turn-on in onPreExecute.
        if (refreshCallback != null) {
            refreshCallback.setRefreshing(false);
        }
        if (progressShown) {
            progressShown = false;
            try {
                UIManager.hideProgressBar(PROGRESS_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public abstract void onSuccess(T response);

    /**
     * Shows the error through UIManager. Without an activity no dialog can be built, so only the
     * error handler sees it.
     */
    @Override
    public void onFailed(int errorCode, List params) {
        Activity a = currentActivity();
        if (a != null) {
            UIManager.showErrorMessage(a, errorCode, params);
        } else if (UIManager.errorHandler != null) {
            UIManager.errorHandler.handleError(null, errorCode, params);
        }
    }
}
