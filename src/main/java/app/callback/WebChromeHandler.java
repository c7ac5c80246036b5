/*
 * Chrome client for the web screen. It copies each page title into the title bar and answers
 * file-input requests by opening an image picker.
 */
package app.callback;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.sollelor.bigdays.ui.activity.WebActivity;

public final class WebChromeHandler extends WebChromeClient {
    public final WebActivity activity;

    public WebChromeHandler(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.titleBar.setTitle(title);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
                                           ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {
        // The callback is kept on the activity so the picked image can be delivered to the page
        // when the result for request code 10000 arrives.
        activity.filePathCallback = filePathCallback;
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = Intent.createChooser(pickIntent, null);
        activity.startActivityForResult(chooserIntent, 10000);
        // Returning true tells WebView the chooser is handled here and the stored callback will be
        // called later.
        return true;
    }
}
