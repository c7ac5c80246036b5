/*
 * Moves a login request's result onto the UI thread. Success goes as UiDispatchTask kind 2 to the
 * activity's handleLoginResponse. An error goes as kind 3, which shows the message in a toast; the
 * numeric code is not used.
 */
package app.callback;

import cn.sollelor.bigdays.ui.activity.LoginActivity;

import app.pay.SignCallback;

import org.json.JSONObject;

public final class LoginResultCallback implements SignCallback {
    public final LoginActivity activity;

    public LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        UiDispatchTask task = new UiDispatchTask(2, this, response);
        activity.runOnUiThread(task);
    }

    @Override
    public final void onError(int code, String error) {
        UiDispatchTask task = new UiDispatchTask(3, this, error);
        activity.runOnUiThread(task);
    }
}
