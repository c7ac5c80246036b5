package app.callback;

import cn.sollelor.bigdays.ui.activity.WhiteNoiseActivity;

/**
 * Mode 0 runs on a background thread and counts titleDelay down. Any other mode starts the title
 * fade-out and is posted to the UI thread.
 */
public final class WhiteNoiseTask implements Runnable {
    public final int mode;
    public final WhiteNoiseActivity activity;

    public WhiteNoiseTask(WhiteNoiseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // titleDelay drops by 100 every 100 ms, so 3000 hides the title after about 3 s. An
                // interrupt ends the countdown without fading.
                while (activity.titleDelay > 0) {
                    try {
                        Thread.sleep(100L);
                        synchronized (activity) { activity.titleDelay -= 100; }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                }
                if (!Thread.currentThread().isInterrupted()) {
                    activity.runOnUiThread(new WhiteNoiseTask(activity, 1));
                }
                break;
            default:
                activity.titleView.startAnimation(activity.fadeOutAnimation);
        }
    }
}
