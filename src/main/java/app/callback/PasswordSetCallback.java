/*
 * Handles the result of a password-setting request. On success it records has_password as true,
 * returns RESULT_OK and closes the screen. On error it posts a UI task with code 9 and the error
 * message.
 */
package app.callback;

import android.app.Activity;

import app.pay.SignCallback;
import cn.sollelor.bigdays.ui.activity.UserModifyPasswordActivity;

import org.json.JSONObject;

public final class PasswordSetCallback implements SignCallback {
    public final UserModifyPasswordActivity activity;

    public PasswordSetCallback(UserModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject data) {
        activity.prefs.setUserValue("has_password", "true");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public final void onError(int errno, String error) {
        activity.runOnUiThread(new UiDispatchTask(9, this, error));
    }
}
