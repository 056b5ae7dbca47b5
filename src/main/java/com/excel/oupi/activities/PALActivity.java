/*
 * Shows a web app in a WebView, opened at cdnUrl with the user name from the launching intent and
 * a return-marker query parameter. PalWebViewClient keeps links under cdnUrl inside the view and
 * hands other links to an outside viewer. It closes the page when the site navigates to the return
 * marker itself. Back steps through web history before it closes the page.
 */
package com.excel.oupi.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.storage.ApiEndpoints;
import app.storage.AppUtils;

import com.excel.oupi.parentapp.R;

public class PALActivity extends AppCompatActivity {
    private String userName;
    private WebView webView;

    @Override
    public void onBackPressed() {
        // webView is made visible in onCreate, so back moves through web history first. With no
        // history it closes the page.
        if (webView.getVisibility() == View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pal);
        try {
            // A launch without extras ends the page.
            userName = getIntent().getExtras().getString(AppUtils.userNameKey);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        webView = findViewById(R.id.palWebView);
        webView.setWebViewClient(new PalWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        // Scale 1, together with the wide viewport and overview mode, starts the page zoomed out
        // to its full width.
        webView.setInitialScale(1);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The query carries the user name and the return marker that shouldOverrideUrlLoading
        // watches for.
        webView.loadUrl(ApiEndpoints.cdnUrl + "/?u=" + userName+"&returnurl=advantage_return_url");
    }
    public class PalWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The marker appearing other than as the returnurl parameter of the start link
                // means the site is done, so the page closes.
                if (!url.contains("&returnurl=advantage_return_url") && url.contains("advantage_return_url")) {
                    finish();
                }
                else if (url.contains(ApiEndpoints.cdnUrl + "/")) {
                    view.loadUrl(url);
                } else {
                    if (url.length() != 0 && !url.startsWith("file://")) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(webIntent);
                    } else {
                        webView.setOnTouchListener(null);
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
