package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.n_2;

import cn.sollelor.bigdays.R;

import app.daydb.DayStore;

import cn.sollelor.bigdays.ui.activity.CategoryManageActivity;

import j0.r_2;
import j0.x_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds row maps to views by pairing fromKeys[i] with toViewIds[i], so fromKeys must be at least
 * as long as toViewIds.
 */
public final class MapListAdapter extends RecyclerView.e_2<MapListAdapter.MapHolder> {
	public final List<Map<String, Object>> items;
	public final int layoutId;
	public final String[] fromKeys;
	public final int[] toViewIds;
	public int handleId;
	public n_2 touchHelper;
	public DragListener dragListener = null;
	public final ArrayList<ActionItem> actionItems = new ArrayList<>();

	public MapListAdapter(ArrayList<Map<String, Object>> data, String[] from, int[] to) {
		items = data;
		// The row layout is always listitem_category, whatever ids are passed in.
		layoutId = R.layout.listitem_category;
		fromKeys = from;
		toViewIds = to;
	}

	// 总数量
	@Override
	public final int c() {
		// A null list counts as empty.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public final MapHolder j(RecyclerView parent, int type) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new MapHolder(view, toViewIds);
	}

	@Override
	public final void i(MapHolder holder, int position) {
		Map<String, Object> item = items.get(position);
		for (int i = 0; i < holder.itemViews.size(); i++) {
			View child = holder.itemViews.get(i);
			Object data = item.get(fromKeys[i]);
			// A null value hides the view. An ImageView value must be an Integer resource id.
			if (data != null) {
				if (child instanceof TextView) {
					((TextView) child).setText(data.toString());
				} else if (child instanceof ImageView) {
					((ImageView) child).setImageResource((int) data);
					child.setVisibility(View.VISIBLE);
				}
			} else {
				child.setVisibility(View.GONE);
			}
			// Only the view whose id equals handleId gets the drag touch listener.
			if (child.getId() == handleId) {
				child.setOnTouchListener(
					new DragTouchListener(this, holder));
			}
		}
		for (ActionItem action : actionItems) {
			View actionView = holder.root.findViewById(action.viewId);
			// Actions whose view id is not in this row's layout are skipped.
			if (actionView != null) {
				actionView.setOnClickListener(
						new RoutingClickListener(3, action, holder)
				);
			}
		}
	}

	public final class DragCallback extends n_2.d {
		public final List<Map<String, Object>> items;
		public final int dragFlags;
		public int originalPosition;

		/**
		 * Runs when a drag ends. It restores the row view, and if the row moved it rewrites the
		 * stored order.
		 */
		@Override
		public final void a(RecyclerView.b0_2 holder) {
			View view = holder.a;
			// Elevation is restored only if a Float was saved under swipe_controller. The tag is
			// cleared either way.
			Object originalElevation = view.getTag(R.id.swipe_controller);
			if (originalElevation instanceof Float) {
				WeakHashMap<View, x_2> animators = r_2.a;
				view.setElevation((float) originalElevation);
			}
			view.setTag(R.id.swipe_controller, null);
			view.setTranslationX(0);
			view.setTranslationY(0);
			int newPosition = holder.d();
			if (newPosition != originalPosition && dragListener != null) {
				// dragListener must be a CategoryManageActivity.OrderDragListener, or this cast
				// throws.
				CategoryManageActivity activity = ((CategoryManageActivity.OrderDragListener) dragListener).outer;
				activity.orderChanged = true;
				// store the new 1-based order of every category
				for (int i = 0; i < activity.categoryList.size(); i++) {
					Map map = (Map) activity.categoryList.get(i);
					DayStore store = activity.dayStore;
					long id = (Long) map.get("_id");
					store.dbHelper.getWritableDatabase()
							.execSQL("UPDATE category SET category_order = ? WHERE _id = ?",
							new Object[]{Integer.valueOf(i + 1), Long.valueOf(id)});
				}
			}
		}

		public DragCallback(List<Map<String, Object>> itemList) {
			this.items = itemList;
			this.dragFlags = 1;
		}
	}

	public static final class MapHolder extends RecyclerView.b0_2 {
		public final View root;
		public final ArrayList<View> itemViews;

		public MapHolder(View itemView, int[] viewIds) {
			super(itemView);
			this.itemViews = new ArrayList<>();
			this.root = itemView;
			// itemViews keeps the order of viewIds, so index i still matches fromKeys[i]. Every id
			// must exist in the layout.
			for (int id : viewIds) {
				View view = itemView.findViewById(id);
				itemViews.add(view);
			}
		}
	}

	public final class ActionItem {
		public int viewId;
		public OnPositionChangedListener listener;
	}

	public interface DragListener {
	}

	public interface OnPositionChangedListener {
		void onPositionChanged(int position);
	}
}
