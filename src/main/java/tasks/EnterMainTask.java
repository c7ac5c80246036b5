/*
 * Delayed hand-off from the splash to the main screen: it sleeps on a worker thread, then switches
 * to the UI thread for the activity calls.
 */
package tasks;

import android.content.Intent;

import cn.sollelor.bigdays.ui.activity.MainActivity;
import cn.sollelor.bigdays.ui.splash.SplashActivity;

/**
 * Runs on its own thread: waits delayMillis, then enters the main screen and closes the splash.
 */
public final class EnterMainTask implements Runnable {
    public final SplashActivity activity;
    public final int delayMillis;

    public EnterMainTask(SplashActivity activity, int delayMillis) {
        this.activity = activity;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            // An interrupt cuts the wait short and restores the interrupt flag, but the main
            // screen still opens.
            Thread.currentThread().interrupt();
        }
        // startActivity and finish are posted to the UI thread instead of being called from the
        // worker thread.
        activity.runOnUiThread(() -> {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        });
    }
}
