/*
 * Confirms the sync choice after login. With neither box ticked it shows a tip for 1.5 seconds and
 * stays on the screen; otherwise it finishes login with the response held since construction. When
 * only the cloud box is ticked, local day data is cleared first, while ticking keep-local leaves
 * that data in place.
 */
package app.callback;

import android.view.View;
import android.widget.CheckBox;

import app.daydb.DayStore;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import cn.sollelor.bigdays.ui.activity.LoginActivity;

import org.json.JSONObject;

public final class LoginSyncClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final CheckBox keepLocalBox;
    public final JSONObject data;
    public final CheckBox useCloudBox;

    @Override
    public final void onClick(View v) {
        if (!keepLocalBox.isChecked() && !useCloudBox.isChecked()) {
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(activity);
            builder.setTipWord("请选择同步方案");
            QMUITipDialog dialog = builder.create();
            dialog.show();
            // The tip closes itself through a DelayedDismissTask posted on a view, so it needs no
            // button.
            useCloudBox.postDelayed(new DelayedDismissTask(dialog, 0), 1500L);
            return;
        } else if (!keepLocalBox.isChecked()) {
            // only cloud data chosen: drop the local data first
            new DayStore(activity, 1).clearAll(false);
        }
        activity.onLoginSuccess(this.data);
    }

    public LoginSyncClickListener(LoginActivity activity, CheckBox keepLocalBox, JSONObject data, CheckBox useCloudBox) {
        this.activity = activity;
        this.keepLocalBox = keepLocalBox;
        this.data = data;
        this.useCloudBox = useCloudBox;
    }
}
