/*
 * Full-screen WebView that loads the URL passed in the intent extra "url", with JavaScript and DOM
 * storage turned on. Navigation and chrome events go to WebLinkClient and WebChromeHandler.
 * filePathCallback holds a pending file-chooser callback, which onActivityResult answers with the
 * picked files.
 */
package cn.sollelor.bigdays.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import base.BaseActivity;
import app.callback.WebChromeHandler;
import app.callback.WebLinkClient;
import cn.sollelor.bigdays.R;
import widget.TitleBar;

public class WebActivity extends BaseActivity {
    public WebView webView;
    public TitleBar titleBar;

    /**
     * Answered once per chooser and then cleared, so a later result cannot answer it a second
     * time.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the request code is 10000 and a callback is waiting.
        if (requestCode == 10000 && filePathCallback != null) {
            // Stays null on cancel or missing data, and null is still delivered so the page's
            // pending file request ends.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // A multi-select returns its URIs in ClipData, one array slot per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data string replaces any ClipData list with a one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);

        titleBar = new TitleBar(this, "");
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE every load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        webView.setBackgroundColor(this.getColor(R.color.day_colorBackground));

        webView.setWebViewClient(new WebLinkClient(this));
        webView.setWebChromeClient(new WebChromeHandler(this));

        String url = getIntent().getStringExtra("url");

        webView.loadUrl(url);
    }

}
