/*
 * A click handler built for each button, holding the splash screen and its dialog; button picks
 * the branch, and any value other than 0 acts as deny.
 */
package tasks;

import android.app.AlertDialog;
import android.view.View;

import cn.sollelor.bigdays.MyApplication;
import cn.sollelor.bigdays.ui.splash.SplashActivity;

/**
 * The consent dialog's buttons: 0 agree (stores agree_terms, starts crash reporting and analytics,
 * enters the main screen), 1 deny (closes the app).
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final AlertDialog dialog;
    public final int button;

    public DialogButtonListener(SplashActivity activity, AlertDialog dialog, int button) {
        this.activity = activity;
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed in both branches, before the splash either moves on or finishes.
        dialog.dismiss();
        if (button == 0) {
            activity.settings.dbHelper.setPreference("agree_terms", "1");
            ((MyApplication) activity.getApplication()).initCrashReporting();
            activity.goToMain();
        } else {
            activity.finish();
        }
    }
}
