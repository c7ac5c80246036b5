package app.callback;

import app.dialog.MessageDialog;
import app.pay.SignCallback;

import cn.sollelor.bigdays.ui.activity.UserCloseActivity;

import org.json.JSONObject;

/**
 * Result of the account-close request. Both outcomes are handed to the UI thread.
 */
public final class CloseAccountCallback implements SignCallback {
    public final MessageDialog dialog;
    public final UserCloseActivity activity;

    public CloseAccountCallback(UserCloseActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // The dialog is passed as arg so that UiDispatchTask kind 6 can dismiss it.
        UiDispatchTask task = new UiDispatchTask(6, this, dialog);
        activity.runOnUiThread(task);
    }

    @Override
    public final void onFailure(int code, String error) {
        CloseAccountErrorTask task = new CloseAccountErrorTask(this, this.dialog, error);
        activity.runOnUiThread(task);
    }
}
