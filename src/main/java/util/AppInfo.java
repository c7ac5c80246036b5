/*
 * Static helpers that share one Random: random letter strings, the installed version name,
 * password encoding through HashUtil, and link text whose click opens WebActivity with the url.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Random;

import cn.sollelor.bigdays.ui.activity.WebActivity;

/** App-wide facts and small builders: ids, version, password form, link texts. */
public final class AppInfo {
    /**
     * One generator serves all calls and is seeded once, when the class loads.
     */
    private static final Random RANDOM = new Random();

    /** n random lower-case letters, as the client ids and the request noncestr use. */
    public static String randomString(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // nextInt(26) returns 0-25, so each char is a to z: 0 gives a and 25 gives z. An n of
            // 0 returns an empty string.
            sb.append((char) ('a' + RANDOM.nextInt(26)));
        }
        return sb.toString();
    }

    /** versionName of the installed app. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup yields an empty string rather than null.
            return "";
        }
    }

    /** The password as the server receives it: its hash. */
    public static String encodePassword(String password) {
        return HashUtil.hash(password);
    }

    /** text as a link that opens url in WebActivity; underline says whether it is underlined. */
    public static CharSequence buildLinkText(Context context, String text, final String url, final boolean underline) {
        SpannableString link = new SpannableString(text);
        // The span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge out of the link.
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context from = widget.getContext();
                Intent intent = new Intent(from, WebActivity.class);
                intent.putExtra("url", url);
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(from instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                from.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the link colour and underline; the flag then overrides only the
                // underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(underline);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }
}
