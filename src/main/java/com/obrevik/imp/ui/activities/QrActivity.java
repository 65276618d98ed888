/*
 * Shows QrBarcodeFragment in the base layout. Back pops stacked fragments and otherwise finishes
 * directly instead of calling super.
 */
package com.obrevik.imp.ui.activities;

import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.fragments.QrBarcodeFragment;
import com.obrevik.imp.ui.view.Utils;

/**
 * Hosts QrBarcodeFragment, which takes "ticket" and "currency" from ObjectTransferManager itself.
 */
public class QrActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Utils.redirectToFragment(this, savedInstanceState, new QrBarcodeFragment());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initViews runs on every start, after super.onStart.
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Only a non-empty back stack is popped; an empty one leads straight to finish().
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            getFragmentManager().popBackStack();
        } else {
            // finish() rather than super: the fragment calls onBackPressed from onCreateView, while
            // the fragment manager is executing, where popBackStackImmediate would throw.
            finish();
        }
    }
}
