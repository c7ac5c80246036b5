/*
 * Runs when the white noise pager settles. It wraps the end pages, shows the current item's title,
 * restarts a countdown thread that later fades the title out, and tells the service to play the
 * current page.
 */
package app.callback;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import cn.sollelor.bigdays.ui.activity.WhiteNoiseActivity;

import app.ui.WhiteNoiseItem;

public final class WhiteNoisePageListener extends ViewPager2.OnPageChangeCallback {
    public final WhiteNoiseActivity activity;

    public WhiteNoisePageListener(WhiteNoiseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            final int position = activity.pager.getCurrentItem();
            // 循环翻页：停在首尾页时跳到对应的页
            if (position == 0) {
                // Landing on page 0 jumps to pageCount - 2, and landing on the last page jumps to
                // page 1, both without animation. For example, with 6 pages, 0 goes to 4 and 5
                // goes to 1.
                activity.pager.setCurrentItem(activity.pageCount - 2, false);
            } else if (position == activity.pageCount - 1) {
                activity.pager.setCurrentItem(1, false);
            }
            WhiteNoiseItem itemData = (WhiteNoiseItem) activity.items.get(position);
            activity.titleView.setText(itemData.title);
            activity.titleView.setVisibility(View.VISIBLE);
            // titleDelay is reset under the activity lock, which the countdown task also takes
            // when it decrements the value. 3000 keeps the title visible for about three seconds.
            synchronized (activity) { activity.titleDelay = 3000; }
            // A countdown that is still running or sleeping is interrupted, so only the new thread
            // fades the title.
            if (activity.countdownThread != null) {
                Thread.State threadState = activity.countdownThread.getState();
                if (threadState == Thread.State.RUNNABLE || activity.countdownThread.getState() == Thread.State.TIMED_WAITING) {
                    activity.countdownThread.interrupt();
                }
            }
            activity.titleView.clearAnimation();
            activity.titleView.startAnimation(activity.fadeInAnimation);
            activity.countdownThread = new Thread(new WhiteNoiseTask(activity, 0));
            activity.countdownThread.start();
            // The index is read again after any jump, so the service plays the page actually
            // shown.
            activity.service.playingIndex = activity.pager.getCurrentItem();
            activity.service.resumePlayback();
        }
    }
}
