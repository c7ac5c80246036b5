package app.ui.adapter;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.n_2;

import j0.r_2;
import j0.x_2;

import java.util.WeakHashMap;

/**
 * Starts the drag on ACTION_DOWN on the handle itself, with no long press needed.
 */
public final class DragTouchListener implements View.OnTouchListener {
	public final MapListAdapter helper;
	public final MapListAdapter.MapHolder holder;

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			n_2 itemTouchHelper = this.helper.touchHelper;
			View itemView = itemTouchHelper.o;
			WeakHashMap<View, x_2> animators = r_2.a;
			itemView.getLayoutDirection();
			RecyclerView.b0_2 tempViewHolder = holder;
			// The holder's view must be a direct child of the view held in o. Otherwise only an
			// error is logged.
			if (tempViewHolder.a.getParent() != itemTouchHelper.o) {
				Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
			} else {
				// Any earlier VelocityTracker is recycled before a new one is obtained. g and f
				// are zeroed before p is called with 2.
				VelocityTracker tracker = itemTouchHelper.q;
				if (tracker != null) {
					tracker.recycle();
				}
				itemTouchHelper.q = VelocityTracker.obtain();
				itemTouchHelper.g = 0.0F;
				itemTouchHelper.f = 0.0F;
				itemTouchHelper.p(tempViewHolder, 2);
			}
		}
		// Returning true consumes every touch on the handle, so it never receives click handling.
		return true;
	}

	public DragTouchListener(MapListAdapter helper, MapListAdapter.MapHolder holder) {
		this.helper = helper;
		this.holder = holder;
	}
}
