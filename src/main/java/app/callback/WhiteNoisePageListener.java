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
        // Acts only once scrolling has settled, not on every frame of a swipe.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            WhiteNoiseActivity a = activity;
            final int position = a.pager.getCurrentItem();
            // 循环翻页：停在首尾页时跳到对应的页
            if (position == 0) {
                a.pager.setCurrentItem(a.pageCount - 2, false);
            } else if (position == a.pageCount - 1) {
                a.pager.setCurrentItem(1, false);
            }
            WhiteNoiseItem itemData = (WhiteNoiseItem) a.items.get(position);
            a.titleView.setText(itemData.title);
            a.titleView.setVisibility(View.VISIBLE);
            // The title countdown restarts at 3000 ms. A running countdown thread is interrupted
            // first, so only the newest one fades the title.
            synchronized (a) { a.titleDelay = 3000; }
            if (a.countdownThread != null) {
                Thread.State threadState = a.countdownThread.getState();
                if (threadState == Thread.State.RUNNABLE || a.countdownThread.getState() == Thread.State.TIMED_WAITING) {
                    a.countdownThread.interrupt();
                }
            }
            a.titleView.clearAnimation();
            a.titleView.startAnimation(a.fadeInAnimation);
            a.countdownThread = new Thread(new WhiteNoiseTask(a, 0));
            a.countdownThread.start();
            a.service.playingIndex = a.pager.getCurrentItem();
            a.service.resumePlayback();
        }
    }
}
