package com.ralberel.packages.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralberel.packages.activity.ActivityMain;
import com.ralberel.packages.interfaces.InterfaceBackPress;

/**
 * Shows the page whose URL is the first entry of FRAGMENT_DATA. Back goes through the pages opened
 * inside it first.
 */
public class FragmentWebView extends FragmentAbstract implements InterfaceBackPress {
    private static final String TAG = "FragmentWebView";

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getStringArray(ActivityMain.FRAGMENT_DATA)[0]);
        return webView;
    }

    @Override
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
