/*
 * One click listener for several adapters and a dialog, where mode decides how target and argument
 * are read. Mode 0 takes a PhotoStripAdapter and a PhotoHolder, mode 1 a DayCountAdapter and a
 * BannerHolder, and mode 3 a MapListAdapter.ActionItem and a MapHolder. Any other mode takes an
 * AlertDialog and the click listener to run after the dialog is cancelled.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.PositionListener;

public final class RoutingClickListener implements View.OnClickListener {

	public final int mode;
	public final Object target;
	public final Object argument;

	@Override
	public final void onClick(View v) {
		switch (this.mode) {
		case 0: 
		{
			PhotoStripAdapter adapter = (PhotoStripAdapter) this.target;
			RecyclerView.ViewHolder baseHolder = (PhotoStripAdapter.PhotoHolder) this.argument;
			PositionListener listener = adapter.selectionListener;
			// Only reports the position; the check mark moves only if the listener calls
			// setSelectedPosition.
			listener.onPositionClick(baseHolder.getAdapterPosition());
		} 
		break;
		
		case 1: 
		{
			DayCountAdapter adapter = (DayCountAdapter) this.target;
			RecyclerView.ViewHolder baseHolder = (DayCountAdapter.BannerHolder) this.argument;
			if (adapter.onItemClick != null) {
				adapter.onItemClick.onPositionClick(baseHolder.getAdapterPosition());
			} 
			// The clicked position is stored first, then notifyItemChanged is called with the previous position
			// and after that with the new one.
			if (adapter.selectable) {
				// E.g. with row 2 checked, tapping row 5 rebinds rows 2 and 5, and only row 5 then
				// shows its check mark.
				int lastSelected = adapter.selectedPosition;
				adapter.selectedPosition = baseHolder.getAdapterPosition();
				adapter.notifyItemChanged(lastSelected);
				adapter.notifyItemChanged(adapter.selectedPosition);
			}
		} 
		break;
		
		// default comes before case 3 in the text, but it still catches only modes other than 0, 1
		// and 3.
		default: 
		{
			AlertDialog dlg = (AlertDialog) this.target;
			View.OnClickListener listener = (View.OnClickListener) this.argument;
			// The dialog is cancelled before the wrapped listener runs with the same clicked view.
			dlg.cancel();
			listener.onClick(v);
		} 
		break;
		
		case 3: 
		{
			MapListAdapter.ActionItem actionItem = (MapListAdapter.ActionItem) this.target;
			MapListAdapter.MapHolder holder = (MapListAdapter.MapHolder) this.argument;
			actionItem.listener.onPositionChanged(holder.getAdapterPosition());
		} 
		break;
		}
	}

	public RoutingClickListener(int mode, Object target, Object argument) {
		this.mode = mode;
		this.target = target;
		this.argument = argument;
	}
}
