/*
 * Shows a service status dashboard page in a WebView, building its address from string resources
 * and choosing a Japanese or an English path from the configuration locale. The page is loaded
 * once the activity exists and is reloaded on every resume.
 */
package com.velnenor.hostapp.xer10.activities.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.audioprompt.LocaleUtil;

import java.util.Locale;

public class ServiceStatusFragment extends WebViewFragment {
    private static final Class<ServiceStatusFragment> LOG_TAG = ServiceStatusFragment.class;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WebView webView = getWebView();
        // Setting a plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Wide viewport, overview mode and an initial scale of 1 together fit the full page width
        // on screen when it first loads.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(1);

        String url = getUri(getActivity()).toString();
        HostAppLog.d(LOG_TAG, "url = " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so the status is current each time the screen returns.
        getWebView().reload();
    }

    private Uri getUri(Context context) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(context.getString(R.string.about_service_status_dashboard_scheme));
        uriBuilder.authority(context.getString(R.string.about_service_status_dashboard_host));

        Locale locale = LocaleUtil.getConfigurationLocale(context);
        Locale jaLocale = new Locale(Locale.JAPANESE.toString());
        // Locale.JAPANESE prints as ja, so only ja locales get the Japanese path: ja_JP gets it,
        // while en_US or fr_FR get the English one.
        if (locale.getLanguage().equals(jaLocale.getLanguage())) {
            uriBuilder.path(context.getString(R.string.about_service_status_dashboard_path_ja));
        } else {
            uriBuilder.path(context.getString(R.string.about_service_status_dashboard_path_en));
        }

        return uriBuilder.build();
    }
}
