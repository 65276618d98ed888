/*
 * Fragment that inflates the fragment_search layout after reapplying the language from UIManager;
 * it holds no state and handles no input.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;

/**
 * Idle state of the search screen, shown until the query has at least 3 characters. The query
 * itself is typed into SearchActivity's toolbar.
 */
public class SearchFragment extends Fragment {

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Language is set before the layout is inflated, as WebViewFragment also does.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        return inflater.inflate(R.layout.fragment_search, container, false);
    }
}
