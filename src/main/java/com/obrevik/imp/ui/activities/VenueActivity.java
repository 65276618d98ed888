/*
 * Hosts VenueFragment after copying the deep-link id into the "venueId" extra, so callers may send
 * either key.
 */
package com.obrevik.imp.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.fragments.VenueFragment;
import com.obrevik.imp.ui.view.Utils;

public class VenueActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Runs before the fragment is created, because the fragment takes the id from this intent.
        resolveVenueId();
        Utils.redirectToFragment(this, savedInstanceState, new VenueFragment());
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void resolveVenueId() {
        // The intent is modified in place, so the fragment sees the new extra through
        // getActivity().getIntent().
        Intent intent = getIntent();
        // Featured, Promotion and Watched send the venue name as "programId"; VenueFragment reads
        // "venueId" only.
        intent.putExtra(Constants.INTENT_VENUEID_STR, Utils.getDeeplinkId(intent));
    }
}
