package app.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.ui.adapter.MainPagerAdapter;

public final class MainPagerTask implements Runnable {

    public final int action;
    public final int arg;
    public final EventPagerFragment host;

    /**
     * position is the page to select after attaching; action 0 attaches, and other values select
     * that page.
     */
    public MainPagerTask(EventPagerFragment host, int position, int action) {
        this.action = action;
        this.host = host;
        this.arg = position;
    }

    public void run() {
        switch (action) {
            case 0: {
                // The adapter must be set before the mediator is attached, or the check below
                // throws.
                MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(host.h(), host.L, host.pages);
                host.viewPager.setAdapter(mainPagerAdapter);
                // 将TabLayout与ViewPager2绑定
                TabLayoutMediator mediator = host.tabMediator;
                // Attaching the same mediator twice is refused.
                if (mediator.e) {
                    throw new IllegalStateException("TabLayoutMediator is already attached");
                }
                ViewPager2 pager = mediator.b;
                mediator.d = pager.getAdapter();
                if (mediator.d == null) {
                    throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
                }
                // Marked attached only after the adapter check passes, so a failed attach can be
                // retried.
                mediator.e = true;
                TabLayout tabLayout = mediator.a;
                mediator.f = new TabLayoutMediator.TabLayoutOnPageChangeCallback(tabLayout);
                pager.c.a.add(mediator.f);
                mediator.g = new TabLayoutMediator.ViewPagerOnTabSelectedListener(pager);
                tabLayout.a(mediator.g);
                mediator.h = mediator.new PagerAdapterObserver();
                mediator.d.a.registerObserver(mediator.h);
                mediator.a();
                tabLayout.l(pager.getCurrentItem(), 0.0F, true, true);
                // Page selection is deferred to a later UI-thread message, after the tabs are
                // populated.
                host.viewPager.post(new MainPagerTask(host, arg, 1));
                break;
            }
            default: {
                host.viewPager.b(arg, false);
                break;
            }
        }
    }
}
