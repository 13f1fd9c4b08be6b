/*
 * Shows a web page inside the activity's WebView with built-in zoom controls and JavaScript
 * enabled, and keeps links the page follows inside that same view.
 */
package com.dranonor.devicesettings.info;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        webView=(WebView) findViewById(R.id.policyview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.loadUrl("https://policy.example/privacy");

    }

    private class PolicyWebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView rather
            // than handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
