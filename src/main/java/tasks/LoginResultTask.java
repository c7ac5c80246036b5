/*
 * A Runnable carrying the login outcome; run calls SplashActivity.goToMain without branching on
 * result.
 */
package tasks;

import cn.sollelor.bigdays.ui.splash.SplashActivity;

/**
 * Posted to the UI thread when the start-up login refresh ends: result 1 success, 0 error. Either
 * way the app goes on to the main screen.
 */
public final class LoginResultTask implements Runnable {
    public final SplashActivity activity;
    public final int result;

    public LoginResultTask(SplashActivity activity, int result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.goToMain();
    }
}
