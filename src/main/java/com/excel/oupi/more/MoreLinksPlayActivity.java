/*
 * Displays a web page inside the app in a WebView, with a toolbar whose only action is close.
 * onCreate reads the "url" and "pageName" extras, builds the toolbar from pageName, configures the
 * WebView and loads the URL. The close icon and the back key both finish the activity.
 */
package com.excel.oupi.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.parentapp.R;

public class MoreLinksPlayActivity extends AppCompatActivity {
    private WebView webView;
    private Toolbar toolbar;
    String pageName = "";
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void setupToolbar() {

        CustomToolbar customToolbar = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        customToolbar.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_close);
        customToolbar.hideView(CustomToolbar.ToolbarElement.LOGO);
        customToolbar.showView(CustomToolbar.ToolbarElement.HEADER);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        customToolbar.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, backClickListener);
        customToolbar.setHeaderText(pageName);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_webview);
        toolbar = findViewById(R.id.activitie_more_toolbar);

        // Both extras are required: with no extras at all, getExtras returns null, and pageName
        // must be set before setupToolbar uses it.
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        String pageUrl = mBundle.getString("url");
        pageName = mBundle.getString("pageName");
        setupToolbar();

        webView = findViewById(R.id.webview);
        // A WebViewClient keeps link taps inside this view instead of handing them to an external
        // browser. The WebChromeClient handles page UI such as JavaScript dialogs and titles.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        //load url in webview
        webView.loadUrl(pageUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen instead of stepping back through WebView history. Returning true
        // for every key marks each key event as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;

    }
}
