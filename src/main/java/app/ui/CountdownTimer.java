/*
 * Ticks the resend countdown once a second by rescheduling itself on the given handler, and posts
 * each new remaining count to the send-code button. elapsedSeconds is incremented before the
 * subtraction, so the first run shows 59 and the sixtieth run reaches 0. At 0 it re-enables the
 * button in blue if a phone number is present, restores its label and clears countingDown.
 */
package app.ui;

import android.os.Handler;

import app.callback.CountdownTextRunnable;
import cn.sollelor.bigdays.R;

// 更新倒计时文字
public final class CountdownTimer implements Runnable {

    public final CodeLoginFragment owner;
    public int elapsedSeconds;
    public final Handler handler;

    public CountdownTimer(CodeLoginFragment host, Handler handler) {
        this.owner = host;
        this.handler = handler;
        this.elapsedSeconds = 0;
    }

    public void run() {
        final int remaining = 60 - ++elapsedSeconds;
        if (remaining <= 0) {
            if (owner.phoneInput.getText().length() > 0) {
                owner.sendCodeButton.setEnabled(true);
                owner.sendCodeButton.setTextColor(owner.context.getColor(R.color.base_blue_primary));
            }
            owner.sendCodeButton.setText("获取验证码");
            owner.countingDown = false;
        } else {
            owner.sendCodeButton.post(new CountdownTextRunnable(remaining, 1, this));
            handler.postDelayed(this, 1000L);
        }
    }
}
