package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import app.ui.WhiteNoiseItem;

/** The white-noise pages of WhiteNoiseActivity's pager, one WhiteNoiseItem each. */
public final class WhiteNoisePagerAdapter extends FragmentStateAdapter {
    public final List<WhiteNoiseItem> items;

    public WhiteNoisePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<WhiteNoiseItem> items) {
        super(fragmentManager, lifecycle);
        this.items = items;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
