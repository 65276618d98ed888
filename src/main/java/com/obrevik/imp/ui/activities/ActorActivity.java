/*
 * Shows an actor screen: it copies the id from the launching intent's deep link into the actor-id
 * extra, then places an ActorFragment. On Back it pops fragments before leaving.
 */
package com.obrevik.imp.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.fragments.ActorFragment;
import com.obrevik.imp.ui.view.Utils;

public class ActorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Runs before the fragment is placed, so the extra is already on the intent when the
        // fragment is created.
        resolveDeepLink();
        Utils.redirectToFragment(this, savedInstanceState, new ActorFragment());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar and drawer are rebuilt by initViews on every start, not once in onCreate.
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

    private void resolveDeepLink() {
        Intent intent = getIntent();
        intent.putExtra(Constants.INTENT_ACTORID_STR, Utils.getDeeplinkId(intent));
    }


}
