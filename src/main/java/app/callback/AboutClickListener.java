/*
 * Handles taps on the about screen's entries: the mode fixed at construction picks what
 * AboutActivity.openWebPage receives. Modes 0, 1 and 3 open fixed remote documents, and any other
 * value opens a fixed outside site. Mode 2 gathers the logged-in user's profile values and several
 * device identifiers into one query string, then opens a bundled asset page with it.
 */
package app.callback;

import android.os.Build;
import android.provider.Settings;
import android.view.View;

import cn.sollelor.bigdays.MyApplication;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.AboutActivity;
import app.daydb.DayStore;
import util.UrlParams;

public final class AboutClickListener implements View.OnClickListener {
    public final int mode;
    public final AboutActivity activity;

    public AboutClickListener(final AboutActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Each mode is a separate branch, and any value other than 0 to 3 falls to default.
        switch (mode) {
            case 0: {
                activity.openWebPage("https://app.example/doc/bigdays/terms.html");
                break;
            }
            case 1: {
                activity.openWebPage("https://app.example/doc/bigdays/privacy.html");
                break;
            }
            case 2: {
                // Collected personal info is passed to the local page as query parameters
                StringBuilder queryUrl = new StringBuilder();
                // A new DayStore is opened on each tap, so the page gets the values stored at that
                // moment; profile fields are added only while a user is logged in.
                DayStore store = new DayStore(activity, 1);
                if (store.isLogin()) {
                    queryUrl.append(UrlParams.param("nickname",
                            store.getUserValue("nice_name", "")));
                    // The avatar is skipped when its URL is empty; otherwise the URL is wrapped in
                    // an image tag before it is added.
                    if (!store.getAvatarUrl().isEmpty()) {
                        queryUrl.append(UrlParams.param("avatar",
                                "<img src=\"" + store.getAvatarUrl() + "\">"));
                    }
                    // A sex value of 0 adds no gender; 1 and 2 pick the male and female labels, so
                    // slot 0 of the array, the secrecy label, is never read here.
                    if (store.getSex() > 0) {
                        queryUrl.append(UrlParams.param("gender",
                                new String[]{
                                        activity.getString(R.string.sex_secrecy),
                                        activity.getString(R.string.sex_male),
                                        activity.getString(R.string.sex_female)
                                }[store.getSex()]));
                    }
                    queryUrl.append(UrlParams.param("phone",
                            store.getUserValue("mobile", "")));
                    queryUrl.append(UrlParams.param("OAuthAccount",
                            store.getUserValue("wx_nick_name", "")));
                }  // if (store.isLogin())

                // Device fields are added whether or not anyone is logged in, and the application
                // object supplies deviceId as the oaid value.
                MyApplication appRef = (MyApplication) activity.getApplicationContext();
                queryUrl.append(UrlParams.param("androidId",
                        Settings.Secure.getString(
                                activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                queryUrl.append(UrlParams.param("oaid", appRef.deviceId));
                queryUrl.append(UrlParams.param("deviceBrand", Build.BRAND));
                queryUrl.append(UrlParams.param("deviceModel", Build.MODEL));
                queryUrl.append(UrlParams.param("systemVersion", Build.VERSION.RELEASE));
                // The first character of the joined parameters is replaced with '?' to start the
                // query; the length check keeps deleteCharAt(0) from throwing on an empty builder.
                if (queryUrl.length() > 0) {
                    queryUrl.deleteCharAt(0);
                    queryUrl.insert(0, "?");
                }

                // The query string is appended directly to the asset path of the local page.
                activity.openWebPage("file:///android_asset/html/personal_info_collection/index.html" + queryUrl);
                break;
            }
            case 3: {
                activity.openWebPage("https://app.example/doc/bigdays/privacy_shared.html");
                break;
            }
            default: {
                activity.openWebPage("https://beian.miit.gov.cn/");
                break;
            }
        }
    }
}
