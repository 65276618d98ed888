/*
 * Loads one page into a WebView with JavaScript enabled. The URL comes either from the fragment's
 * arguments or from a string resource named by the activity's intent. Navigation stays inside the
 * view.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrevik.client.android.manager.UIManager;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.ui.Constants;

/**
 * Shows the page whose URL is the "information" argument. Without arguments (WEBVIEW activity)
 * the activity's int extra "information" names the string resource that holds the URL.
 */
public class WebViewFragment extends Fragment {

    /**
     * Required public no-argument constructor for recreation by Android.
     */
    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IMPApplication.changeLanguage(UIManager.getLanguage());
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        String url = null;
        // Arguments take precedence: once a Bundle is set, its string is used even if it is null,
        // and the intent is never consulted.
        if (getArguments() != null) {
            url = getArguments().getString(Constants.INTENT_INFORMATION);
        } else if (getActivity().getIntent() != null) {
            // 0 is the default for a missing extra and is never a valid resource id, so it means
            // there is no page.
            int id = getActivity().getIntent().getIntExtra(Constants.INTENT_INFORMATION, 0);
            if (id != 0) {
                url = getString(id);
            }
        }
        // Without a URL the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
