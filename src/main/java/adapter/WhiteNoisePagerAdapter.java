/*
 * Hands WhiteNoiseActivity's WhiteNoiseItem list to MainPagerAdapter unchanged, so pager page i is
 * items.get(i), the same instance IndexedObserver kind 3 updates.
 */
package adapter;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.List;

import app.ui.WhiteNoiseItem;
import app.ui.adapter.MainPagerAdapter;

/** The white-noise pages of WhiteNoiseActivity's pager, one WhiteNoiseItem each. */
public final class WhiteNoisePagerAdapter extends MainPagerAdapter {
    public WhiteNoisePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<WhiteNoiseItem> items) {
        super(fragmentManager, lifecycle, items);
    }
}
