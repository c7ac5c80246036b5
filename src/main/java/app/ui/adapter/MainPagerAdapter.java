/*
 * Serves a fixed, caller-built list of fragments to ViewPager2: the item count is the list size,
 * and each position returns the list's own instance.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/** Pages of a pager: one prepared fragment per page, in page order (the events tab's tabs). */
public class MainPagerAdapter extends FragmentStateAdapter {
    public final List<? extends Fragment> pages;

    public MainPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<? extends Fragment> pages) {
        super(fragmentManager, lifecycle);
        this.pages = pages;
    }

    @Override
    public Fragment createFragment(int position) {
        // The same object the caller holds comes back, so code that keeps the list can reach the
        // page being shown.
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
