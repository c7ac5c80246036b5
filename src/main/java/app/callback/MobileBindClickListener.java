/*
 * Handles the bind-mobile screen's two buttons. Action 0 requests a verification code for the
 * typed number; any other action submits the number and code to bind. Both paths validate the
 * number first and disable their button before sending a signed request to the matching callback.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import app.pay.SignedRequest;
import cn.sollelor.bigdays.ui.activity.UserBindMobileActivity;

public final class MobileBindClickListener implements View.OnClickListener {
  public final UserBindMobileActivity activity;
  public final int action;
  public MobileBindClickListener(UserBindMobileActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    var self = activity;
    switch (action) {
      case 0:
        if (self.validateMobile()) {
          // A number equal to the currently bound one is rejected with a toast before any request
          // is sent.
          if (self.mobileInput.getText().toString().equals(self.mobile)) {
            Toast.makeText(self.activity, "新手机号不能和现在一样", Toast.LENGTH_LONG).show();
            return;
          }
          self.sendCodeButton.setEnabled(false);
          var request = new SignedRequest("https://app.example/bigDays/api/user/getVerCode.php");
          request.put(self.mobileInput.getText().toString(), "mobile");
          request.send(new VerCodeCallback(self));
          return;
        }
        return;
      default:
        if (self.validateMobile()) {
          // The bind button is disabled before sending, so taps do nothing while the request is
          // pending.
          self.bindButton.setEnabled(false);
          var request = new SignedRequest(self, "https://app.example/bigDays/api/user/bindMobile.php");
          request.put(self.mobileInput.getText().toString(), "mobile");
          request.put(self.verifyInput.getText().toString(), "verCode");
          request.send(new BindMobileCallback(self));
        }
        return;
    }
  }
}
