/*
 * Opens every link the page tries to navigate to in a new WebActivity, passing the address as the
 * url extra. It returns true so the current WebView does not load the link itself.
 */
package app.callback;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sollelor.bigdays.ui.activity.WebActivity;

public final class WebLinkClient extends WebViewClient {
    public final WebActivity activity;

    public WebLinkClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        return true;
    }
}
