/*
 * Handles taps on an event card and its icons. Mode 0 advances the label form, and the other modes
 * pass the holder's adapter position to one of the adapter's listeners.
 */
package app.ui.adapter;

import android.view.View;

public final class EventClickListener implements View.OnClickListener {
	public final EventAdapter.EventHolder holder;
	public final EventAdapter adapter;
	public final int mode;

	@Override
	public final void onClick(View v) {
		switch (this.mode) {
		case 0:
			// The tag holds the form bindLabel last used, and 3 wraps to 0, giving the cycle 0, 1,
			// 2, 3, 0.
			int value = (Integer) this.holder.card.getTag() + 1;
			value = value <= 3 ? value : 0;
			this.adapter.bindLabel(this.holder, value);
			break;
		case 1:
			this.adapter.onCardClick.onPositionClick(this.holder.getAdapterPosition());
			break;
		case 2:
			this.adapter.onAddClick.onPositionClick(this.holder.getAdapterPosition());
			break;
		default:
			this.adapter.onMoreClick.onPositionClick(this.holder.getAdapterPosition());
			break;
		}
	}

	public EventClickListener(EventAdapter adapter, EventAdapter.EventHolder holder, int mode) {
		this.mode = mode;
		this.adapter = adapter;
		this.holder = holder;
	}
}
