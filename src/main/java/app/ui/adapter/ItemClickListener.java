/*
 * Forwards a tap on a plain text day-count row to the adapter's onItemClick, passing the row's
 * current adapter position.
 */
package app.ui.adapter;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final DayCountAdapter.TextHolder holder;
    public final DayCountAdapter adapter;

    @Override
    public final void onClick(View v) {
        // onItemClick is not checked here because the adapter attaches this listener only when it
        // is set.
        this.adapter.onItemClick.onPositionClick(this.holder.getAdapterPosition());
    }

    public ItemClickListener(DayCountAdapter adapter, DayCountAdapter.TextHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
