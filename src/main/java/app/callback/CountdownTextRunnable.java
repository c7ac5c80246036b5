/*
 * Updates one UI element with an integer. For kinds 0 and 1 it writes the resend countdown on the
 * send-code button; for any other kind it selects that day in the mood calendar.
 */
package app.callback;

import app.ui.CountdownTimer;
import app.ui.MoodCalendarFragment;

public final class CountdownTextRunnable implements Runnable {
  // 0: CountdownRunnable (倒计时显示)
  // 1: CountdownTimer (倒计时显示)
  // 其他: MoodCalendarFragment (日期切换)
  public final int kind;
  public final Object target;
  public final int value;
  public CountdownTextRunnable(int value, int kind, Object target) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  @Override
  public final void run() {
    // target must be the class listed for kind, or the cast throws ClassCastException.
    switch (kind) {
      case 0:
        ((CountdownRunnable)target).activity.sendCodeButton.setText("重新发送(" + value + ")");
        break;
      case 1:
        ((CountdownTimer)target).owner.sendCodeButton.setText("重新发送(" + value + ")");
        break;
      default:
        ((MoodCalendarFragment)target).selectDay(value);
    }
  }
}
