/*
 * Starts an ItemTouchHelper drag of a category row as soon as its handle is pressed, so rows move
 * without a long press.
 */
package app.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {
	public final MapListAdapter adapter;
	public final MapListAdapter.MapHolder holder;

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// adapter.touchHelper must be assigned before the first touch reaches a handle.
			this.adapter.touchHelper.startDrag(holder);
		}
		// Returning true consumes every event on the handle.
		return true;
	}

	public DragTouchListener(MapListAdapter adapter, MapListAdapter.MapHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
}
