/*
 * Drives the once-a-second resend countdown on the bind-mobile screen, rescheduling itself on the
 * given handler until the count reaches zero.
 */
package app.callback;

import android.os.Handler;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.UserBindMobileActivity;

public final class CountdownRunnable implements Runnable {
  public final Handler handler;
  public final UserBindMobileActivity activity;
  public int elapsed;

  public CountdownRunnable(UserBindMobileActivity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
    this.elapsed = 0;
  }

  @Override
  public final void run() {
    // elapsed is incremented before use, so the first run shows 59 and the 60th run gives 0, which
    // ends the countdown.
    int value = 60 - ++elapsed;
    if (value <= 0) {
      // The button is re-enabled only when a number has been typed.
      if (activity.mobileInput.getText().length() > 0) {
        activity.sendCodeButton.setEnabled(true);
        activity.sendCodeButton.setTextColor(activity.activity.getColor(R.color.button_normal));
      }
      activity.sendCodeButton.setText("获取验证码");
      activity.countingDown = false;
    } else {
      activity.sendCodeButton.post(new CountdownTextRunnable(value, 0, this));
      handler.postDelayed(this, 1000);
    }
  }
}
