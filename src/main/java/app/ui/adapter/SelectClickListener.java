/*
 * Moves a single-choice adapter's selection to the tapped row and reports the new position to the
 * adapter's listener.
 */
package app.ui.adapter;

import android.view.View;

public final class SelectClickListener implements View.OnClickListener {
    public final SingleChoiceAdapter.ChoiceHolder holder;
    public final SingleChoiceAdapter adapter;

    @Override
    public final void onClick(View v) {
        int position = this.holder.getAdapterPosition();
        // Tapping the row that is already selected does nothing, and the listener is not called.
        if (position != this.adapter.selectedPosition) {
            int last = this.adapter.selectedPosition;
            this.adapter.selectedPosition = position;
            // notifyItemChanged is called with the old position and then the new one, before the listener is told.
            this.adapter.notifyItemChanged(last);
            this.adapter.notifyItemChanged(this.adapter.selectedPosition);
            // E.g. with row 1 selected, tapping row 4 redraws rows 1 and 4, and the listener
            // receives 4.
            this.adapter.listener.onPositionClick(this.holder.getAdapterPosition());
        }
    }

    public SelectClickListener(SingleChoiceAdapter adapter, SingleChoiceAdapter.ChoiceHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
