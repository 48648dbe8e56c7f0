/*
 * Shows the page given in the "url" extra, with back.
 */
package com.sn.SAP;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Webview extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Setting a WebViewClient keeps link taps inside this view instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        // The page comes from the url extra, which the starting screen must set.
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
