package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evravik.noralighting.views.fragments.bases.BaseFragment;

/**
 * Shows a web page inside the app, with its title in the toolbar.
 */
public class WebViewFragment extends BaseFragment {

    private static final String URL = "URL";
    private static final String TITLE = "TITLE";

    private String mUrl;
    private String mTitle;

    public WebViewFragment() {
    }

    /**
     * The url and title travel in the arguments so they are available again in onCreate.
     */
    public static WebViewFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(TITLE, title);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
            mTitle = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // Without a client, links would leave the app for the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the bottom tab; the previous screen restores it when Back returns to it.
        mListener.hideBottomTab();
        mListener.configToolbar(mTitle, true, false, null);
    }
}
