/*
 * Records each selected page in the owner's currentPage, which onSaveInstanceState stores and
 * refreshTabs passes back as the page to reselect.
 */
package app.ui;

import androidx.viewpager2.widget.ViewPager2;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final EventPagerFragment owner;

    public PageChangeListener(EventPagerFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        this.owner.currentPage = position;
    }
}
