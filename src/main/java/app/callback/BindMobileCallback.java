/*
 * Handles the reply to the bind-mobile request. On success it stores the returned number in the
 * user prefs and posts the step that closes the screen. On error it posts the message to the UI
 * thread.
 */
package app.callback;

import app.pay.SignCallback;
import cn.sollelor.bigdays.ui.activity.UserBindMobileActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class BindMobileCallback implements SignCallback {
  public final UserBindMobileActivity activity;

  public BindMobileCallback(UserBindMobileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(JSONObject object) {
    try {
      // If the reply has no "mobile" field, getString throws JSONException, so the screen stays
      // open and only the stack trace is printed.
      activity.prefs.setUserValue("mobile", object.getString("mobile"));
      activity.sendCodeButton.post(new DeferredActionRunnable(3, this));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onError(int type, String msg) {
    activity.sendCodeButton.post(new UiDispatchTask(5, this, msg));
  }
}
