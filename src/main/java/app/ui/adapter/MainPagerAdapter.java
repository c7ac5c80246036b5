package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/** Pages of the events tab: one prepared fragment per tab, in tab order. */
public final class MainPagerAdapter extends FragmentStateAdapter {
    public final ArrayList<Fragment> pages;

    public MainPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, ArrayList<Fragment> pages) {
        super(fragmentManager, lifecycle);
        this.pages = pages;
    }

    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
