/*
 * Hosts NotificationsFragment in the common activity_base layout, with the same Back handling as
 * the other single-fragment activities.
 */
package com.obrevik.imp.ui.activities;

import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.fragments.NotificationsFragment;
import com.obrevik.imp.ui.view.Utils;

public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Utils.redirectToFragment(this, savedInstanceState, new NotificationsFragment());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeated on each start, not only when the activity is first created.
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back pops one stacked fragment at a time, and super runs only when none remain.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
