/*
 * Sets up the event pager's views in two steps, chosen by action. Action 0 looks up the tab layout
 * and pager, registers the page-change listener, posts action 1 to run after the tab layout has
 * been laid out, gives the divider a fading background and then calls refreshTabs. Action 1
 * adjusts the horizontal padding of the tab layout's first child. Step 0 must run before step 1,
 * which reads host.tabLayout.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.display.DensityUtil;
import cn.sollelor.bigdays.R;

public final class MainSetupTask implements Runnable {

    public final int action;
    public final EventPagerFragment host;

    public MainSetupTask(EventPagerFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    public void run() {
        switch (action) {
            case 0: {
                GradientDrawable gradient;
                host.tabLayout = host.view.findViewById(R.id.tabLayout);
                host.viewPager = host.view.findViewById(R.id.view_pager);
                // 监听页面改变
                PageChangeListener listener = new PageChangeListener(host);
                host.viewPager.registerOnPageChangeCallback(listener);
                // tabLayout加载完成后再处理内边距
                host.tabLayout.post(new MainSetupTask(host, 1));
                // 渐变色背景特效
                View splitView = host.view.findViewById(R.id.view_gap);
                gradient = new GradientDrawable();
                gradient.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                int color = host.context.getColor(R.color.whiteBackgroundColor);
                // Both colors share the background's RGB and the second has alpha 0, so the
                // divider fades from opaque at the right to transparent at the left.
                gradient.setColors(new int[]{color, Color.argb(0, Color.red(color),
                        Color.green(color), Color.blue(color))});
                splitView.setBackground(gradient);

                host.refreshTabs();
                break;
            }
            default: {
                View tabView = host.tabLayout.getChildAt(0);
                // Left padding becomes 11 dp and right padding 5 dp, converted to pixels; top and
                // bottom padding are kept.
                tabView.setPadding(DensityUtil.dpToPx(host.context, 11), tabView.getPaddingTop(),
                        DensityUtil.dpToPx(host.context, 5), tabView.getPaddingBottom());
                break;
            }
        }
    }
}
