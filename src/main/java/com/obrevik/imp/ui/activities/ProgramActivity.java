/*
 * Hosts ProgramFragment after copying the deep-link id into the intent extra INTENT_PROGRAMID_STR,
 * where the fragment expects it.
 */
package com.obrevik.imp.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.fragments.ProgramFragment;
import com.obrevik.imp.ui.view.Utils;

public class ProgramActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // ProgramFragment reads the id from the intent, so it is resolved before the fragment is made.
        resolveDeepLink();
        Utils.redirectToFragment(this, savedInstanceState, new ProgramFragment());
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
    }

    @Override
    public void onBackPressed() {
        // While fragments are stacked, Back pops one; otherwise super closes the activity.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void resolveDeepLink() {
        Intent intent = getIntent();
        // Always writes the extra with whatever getDeeplinkId returns. This runs on every
        // onCreate, so a programId already present in the intent is replaced.
        intent.putExtra(Constants.INTENT_PROGRAMID_STR, Utils.getDeeplinkId(intent));
    }
}
