/*
 * Checks that the about screen and the in-app browser pass addresses to WebActivity through the
 * "url" extra, and that the browser's WebView clients handle titles, links and file choosing. The
 * about rows are clicked, and openedUrl pops and checks each launch. The browser test then calls
 * the chrome and view clients directly, because the shadow WebView loads nothing.
 */
package cn.sollelor.bigdays.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sollelor.bigdays.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class AboutWebTest {

    /**
     * Pops the next started activity, fails unless it targets expected, and returns its "url"
     * extra. Popping consumes the intent, so two calls read two separate launches.
     */
    static String openedUrl(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void aboutRowsOpenTheirPagesInWebActivity() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        activity.findViewById(R.id.releaseNote).performClick();
        String url = openedUrl(activity, WebActivity.class);
        // logged out: only the device values are passed to the asset page
        assertTrue(url, url.startsWith("file:///android_asset/html/personal_info_collection/index.html?"));
        // The model is expected URL-encoded as UTF-8, and it is preceded by & because it is never
        // the first query parameter.
        assertTrue(url, url.contains("&deviceModel=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&systemVersion="));
        // Without a login, no account fields such as the nickname are added to the query.
        assertFalse(url, url.contains("nickname="));

        activity.findViewById(R.id.about_icp).performClick();
        assertEquals("https://beian.miit.gov.cn/", openedUrl(activity, WebActivity.class));
    }

    @Test
    public void webPageLoadsTitlesLinksAndPicksFiles() {
        Intent start = new Intent().putExtra("url", "https://app.example/doc/bigdays/terms.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, start).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://app.example/doc/bigdays/terms.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户协议");
        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());

        // A true return means the WebView does not load the link itself; a new WebActivity is
        // started with it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/next.html"));
        assertEquals("https://app.example/next.html", openedUrl(activity, WebActivity.class));

        Uri[][] answer = new Uri[1][];
        // A one-element array lets the lambda store the chosen uris. The chooser parameters are
        // passed as null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The request code links the later result back to the pending chooser callback.
        assertEquals(10000, chooser.requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Passing the same code with RESULT_OK delivers the data uri to the callback as a
        // one-element array.
        activity.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, answer[0]);
    }
}
