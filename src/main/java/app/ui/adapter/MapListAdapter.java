/*
 * Binds a list of maps to category rows: the value under fromKeys[i] goes to the view with
 * toViewIds[i]. A handle view starts drags through DragTouchListener and touchHelper. DragCallback
 * swaps rows while a drag is running and, on drop, writes the activity's category order to the
 * category table. Extra click targets in actionItems report the row's position through
 * RoutingClickListener mode 3.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import cn.sollelor.bigdays.R;

import app.daydb.DayStore;

import cn.sollelor.bigdays.ui.activity.CategoryManageActivity;


import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Map;

public final class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.MapHolder> {
	public final List<Map<String, Object>> items;
	public final int layoutId;
	public final String[] fromKeys;
	/**
	 * Must be as long as fromKeys and in matching order, because MapHolder keeps the views it
	 * finds in this order.
	 */
	public final int[] toViewIds;
	/**
	 * Id of the view inside each row that starts a drag when touched.
	 */
	public int handleId;
	public ItemTouchHelper touchHelper;
	public DragListener dragListener = null;
	/**
	 * Each entry's viewId is looked up in every bound row, and rows without that view are skipped.
	 */
	public final ArrayList<ActionItem> actionItems = new ArrayList<>();

	public MapListAdapter(ArrayList<Map<String, Object>> data, String[] from, int[] to) {
		items = data;
		layoutId = R.layout.listitem_category;
		fromKeys = from;
		toViewIds = to;
	}

	// 总数量
	@Override
	public final int getItemCount() {
		// A null list counts as empty.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public final MapHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new MapHolder(view, toViewIds);
	}

	@Override
	public final void onBindViewHolder(MapHolder holder, int position) {
		Map<String, Object> item = items.get(position);
		for (int i = 0; i < holder.itemViews.size(); i++) {
			View child = holder.itemViews.get(i);
			Object data = item.get(fromKeys[i]);
			// A TextView gets the value's toString and an ImageView gets the value as a drawable
			// id, so image keys must hold Integers. A null value hides the view, and a view of any
			// other kind keeps its visibility.
			if (data != null) {
				if (child instanceof TextView) {
					((TextView) child).setText(data.toString());
					child.setVisibility(View.VISIBLE);
				} else if (child instanceof ImageView) {
					((ImageView) child).setImageResource((int) data);
					child.setVisibility(View.VISIBLE);
				}
			} else {
				child.setVisibility(View.GONE);
			}
			// The handle gets a new DragTouchListener tied to this holder on every bind.
			if (child.getId() == handleId) {
				child.setOnTouchListener(
					new DragTouchListener(this, holder));
			}
		}
		for (ActionItem action : actionItems) {
			View actionView = holder.root.findViewById(action.viewId);
			if (actionView != null) {
				actionView.setOnClickListener(
						new RoutingClickListener(3, action, holder)
				);
			}
		}
	}

	/**
	 * Reorders rows while a handle drag is running and saves the order once the row is released.
	 */
	public final class DragCallback extends ItemTouchHelper.Callback {
		public final List<Map<String, Object>> items;
		public final int dragFlags;
		/**
		 * Adapter position at the start of a drag, set in onSelectedChanged and compared on
		 * release.
		 */
		public int originalPosition;

		@Override
		public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
			super.clearView(recyclerView, holder);
			// Dropping the row where it started writes nothing.
			int newPosition = holder.getAdapterPosition();
			if (newPosition != originalPosition && dragListener != null) {
				// dragListener must be a CategoryManageActivity.OrderDragListener, because its
				// enclosing activity supplies the categories list and the store.
				CategoryManageActivity activity = ((CategoryManageActivity.OrderDragListener) dragListener).outer;
				activity.categoriesChanged = true;
				// store the new 1-based order of every category
				for (int i = 0; i < activity.categories.size(); i++) {
					Map map = (Map) activity.categories.get(i);
					DayStore store = activity.categoryDao;
					// Rows are matched by the Long under "_id". E.g. categories [A, B, C] after
					// the drop get category_order values 1, 2 and 3. The numbers follow
					// activity.categories, so they reflect the drag only if that list is the one
					// onMove swaps.
					long id = (Long) map.get("_id");
					store.dbHelper.getWritableDatabase()
							.execSQL("UPDATE category SET category_order = ? WHERE _id = ?",
							new Object[]{i + 1, id});
				}
			}
		}

		@Override
		public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
			// Drags are vertical only, and the swipe flags are 0, so onSwiped has no work.
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
		}

		// The first row has no handle and stays first, so no row is dropped above it.
		@Override
		public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
			int fromPosition = from.getAdapterPosition(), toPosition = to.getAdapterPosition();
			if (toPosition <= 0) {
				return false;
			}
			// items here is the list given to the constructor, not the adapter's field of the same
			// name. Swapping on each onMove call keeps that list in step with the rows on screen.
			Collections.swap(items, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
		}

		// Drags start only from the handle (DragTouchListener).
		@Override
		public final boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public final void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
			super.onSelectedChanged(holder, actionState);
			if (holder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
				// Recorded only when a drag starts, because the holder is null when the drag ends.
				originalPosition = holder.getAdapterPosition();
			}
		}

		public DragCallback(List<Map<String, Object>> itemList) {
			this.items = itemList;
			this.dragFlags = 1;
		}
	}

	public static final class MapHolder extends RecyclerView.ViewHolder {
		public final View root;
		public final ArrayList<View> itemViews;

		/**
		 * Views are collected in viewIds order, so index i pairs with fromKeys[i].
		 */
		public MapHolder(View itemView, int[] viewIds) {
			super(itemView);
			this.itemViews = new ArrayList<>();
			this.root = itemView;
			for (int id : viewIds) {
				View view = itemView.findViewById(id);
				itemViews.add(view);
			}
		}
	}

	/**
	 * A click target inside a row: the viewId to look up, and the listener that receives the row's
	 * adapter position.
	 */
	public static final class ActionItem {
		public int viewId;
		public OnPositionChangedListener listener;
	}

	/**
	 * Declares no methods; clearView casts it to the activity's listener type.
	 */
	public interface DragListener {
	}

	public interface OnPositionChangedListener {
		void onPositionChanged(int position);
	}
}
