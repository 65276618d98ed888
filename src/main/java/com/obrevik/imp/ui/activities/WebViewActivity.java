/*
 * Shows whichever fragment UIFragmentManager supplies inside the base layout, with the usual Back
 * handling for the fragment stack.
 */
package com.obrevik.imp.ui.activities;

import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.managers.UIFragmentManager;
import com.obrevik.imp.ui.view.Utils;

/**
 * Hosts WebViewFragment for the drawer's webview rows; the fragment reads the int extra
 * "information" (link string id) itself.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The fragment instance is taken from UIFragmentManager.getFragment() instead of being
        // created here.
        Utils.redirectToFragment(this, savedInstanceState, UIFragmentManager.getFragment());
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back pops a stacked fragment if there is one; otherwise super closes the activity.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
