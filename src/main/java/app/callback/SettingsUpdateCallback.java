/*
 * Handles the result of a request on the user info screen. A success saves the returned
 * wx_nickname into user prefs and posts a result task. An error posts a UI dispatch task with code
 * 7 and the message.
 */
package app.callback;

import app.pay.SignCallback;
import cn.sollelor.bigdays.ui.activity.UserInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsUpdateCallback implements SignCallback {
    public final UserInfoActivity activity;

    public SettingsUpdateCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject data) {
        try {
            activity.prefs.setUserValue("wx_nick_name", data.getString("wx_nickname"));
            activity.runOnUiThread(new BindResultTask(this, 0));
        } catch (JSONException e) {
            e.printStackTrace();
            // A response with no wx_nickname string ends up here and posts the result task with
            // status 1 instead of 0.
            activity.runOnUiThread(new BindResultTask(this, 1));
        }
    }

    @Override
    public final void onError(int errno, String error) {
        activity.runOnUiThread(new UiDispatchTask(7, this, error));
    }
}
