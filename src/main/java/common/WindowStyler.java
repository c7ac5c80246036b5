/*
 * Static status-bar setup through QMUI; call apply once per activity, after which content draws
 * beneath a transparent status bar with dark icons.
 */
package common;

import android.app.Activity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * Status-bar styling for full-screen pages: a transparent status bar over the content, with dark
 * icons on the light page.
 */
public final class WindowStyler {

    private WindowStyler() {
    }

    public static void apply(Activity activity) {
        QMUIStatusBarHelper.translucent(activity);
        QMUIStatusBarHelper.setStatusBarLightMode(activity);
    }
}
