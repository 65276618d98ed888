/*
 * Shows either the audit fragment or the arrival tickets fragment, chosen by a string extra on the
 * launching intent.
 */
package com.obrevik.imp.ui.activities;

import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.fragments.ArrivalTicketsFragment;
import com.obrevik.imp.ui.fragments.AuditoriumFragment;
import com.obrevik.imp.ui.view.Utils;

public class AuditoriumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditorium);
        initViews();
        redirectToFragment(savedInstanceState);


    }

    private void redirectToFragment(Bundle savedInstanceState) {
        // The extra is required; any value other than audit or arrival leaves the activity with no
        // fragment.
        String fragmentFromIntent = getIntent().getStringExtra(Constants.INTENT_TICKET_ARRIVAL_OR_AUDIT);
        if (fragmentFromIntent.equals(Constants.INTENT_TICKET_AUDIT)) {
            Utils.redirectToFragment(this, savedInstanceState, new AuditoriumFragment());
        } else if (fragmentFromIntent.equals(Constants.INTENT_TICKET_ARRIVAL)) {
            Utils.redirectToFragment(this, savedInstanceState, new ArrivalTicketsFragment());
        }
    }


}
