/*
 * Loads url into a WebView, with a back button that calls MainActivity.main.onBackPressed.
 * Settings.bartranssiyah is called when the view is built and Settings.bardefault when it is
 * destroyed, so the two calls pair up over the view's lifetime.
 */
package com.renveza.renveza.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renveza.renveza.R;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.utils.Settings;

/**
 * Shows the page at url, which is set before the view is created. The status bar takes the web
 * colour while the page shows.
 */
public class F_WebView extends Fragment {

    public String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_webview, container, false);
        rootView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.main.onBackPressed();
            }
        });
        WebView web = (WebView) rootView.findViewById(R.id.web);
        // Setting a WebViewClient keeps link taps inside this WebView rather than handing them to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        Settings.bartranssiyah();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bar change made in onCreateView is undone here whenever the view goes away,
        // including when the fragment is replaced.
        Settings.bardefault();
    }
}
