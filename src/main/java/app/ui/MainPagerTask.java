/*
 * Runs one of two pager steps on the UI thread, chosen by action. Action 0 installs the page
 * adapter, attaches the tab mediator and then posts action 1. Action 1 jumps to the stored
 * position without a scroll animation. Posting the jump defers it until after the current message,
 * once the new adapter is in place.
 */
package app.ui;

import app.ui.adapter.MainPagerAdapter;

public final class MainPagerTask implements Runnable {

    public final int action;
    public final int position;
    public final EventPagerFragment host;

    public MainPagerTask(EventPagerFragment host, int position, int action) {
        this.action = action;
        this.host = host;
        this.position = position;
    }

    public void run() {
        switch (action) {
            case 0: {
                // The adapter must be set before the mediator is attached, or the attach call
                // throws.
                MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(host.getChildFragmentManager(), host.getLifecycle(), host.pages);
                host.viewPager.setAdapter(mainPagerAdapter);
                // 将TabLayout与ViewPager2绑定
                host.tabMediator.attach();
                host.viewPager.post(new MainPagerTask(host, position, 1));
                break;
            }
            default: {
                host.viewPager.setCurrentItem(position, false);
                break;
            }
        }
    }
}
