/*
 * Reply handler for the verification-code request, posting to the code field. Success posts the
 * step that focuses that field and starts the countdown. An error posts UiDispatchTask kind 4 with
 * the message.
 */
package app.callback;

import app.pay.SignCallback;
import cn.sollelor.bigdays.ui.activity.UserBindMobileActivity;

import org.json.JSONObject;

// 获取验证码接口回调
public final class VerCodeCallback implements SignCallback {
  public final UserBindMobileActivity activity;
  public VerCodeCallback(UserBindMobileActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(JSONObject ignored) {
    activity.verifyInput.post(new DeferredActionRunnable(2, this));
  }

  @Override
  public final void onError(int type, String msg) {
    activity.verifyInput.post(new UiDispatchTask(4, this, msg));
  }
}
