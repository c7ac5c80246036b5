/*
 * Receives the result of the account-closing request and hands it to the UI thread. Success runs
 * UiDispatchTask kind 6, which dismisses the wait dialog, clears local data and restarts
 * MainActivity. An error runs a ToastRunnable with the dialog and the message.
 */
package app.callback;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import app.pay.SignCallback;

import cn.sollelor.bigdays.ui.activity.UserCloseActivity;

import org.json.JSONObject;

public final class CloseAccountCallback implements SignCallback {
    public final QMUITipDialog dialog;
    public final UserCloseActivity activity;

    public CloseAccountCallback(UserCloseActivity activity, QMUITipDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        UiDispatchTask task = new UiDispatchTask(6, this, dialog);
        activity.runOnUiThread(task);
    }

    @Override
    public final void onError(int code, String error) {
        ToastRunnable task = new ToastRunnable(this, this.dialog, error);
        activity.runOnUiThread(task);
    }
}
