/*
 * An activity with one screen: it inflates its layout, finds the WebView and loads the URL passed
 * in the intent.
 */
package com.hd.fashion;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.syteria.name.photo.editor.R;

/**
 * Shows the page named by the "web_url" extra (the privacy policy) in a WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view);
        // Links open inside this screen instead of handing off to a browser.
        webView.setWebViewClient(new WebViewClient());
        // When the extra is missing, nothing is loaded and the view stays blank instead of
        // failing.
        String url = getIntent().getStringExtra("web_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
