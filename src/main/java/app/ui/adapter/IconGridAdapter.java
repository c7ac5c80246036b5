/*
 * Fills a grid with mood cards, each showing an item's number and its mood icon; items whose value
 * is 0 become invisible cells. Inflated rows keep their child views in a ViewCache tag so that
 * recycled rows are bound without another lookup.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollelor.bigdays.R;

import java.util.ArrayList;
import java.util.List;

public final class IconGridAdapter extends BaseAdapter {
	public final List<Item> items;
	public final LayoutInflater inflater;
	/**
	 * Indexed by Item.icon, so icon must be between 0 and 5; any other value throws when the card
	 * is bound.
	 */
	public final int[] iconResIds;

	public IconGridAdapter(Context ctx, ArrayList<Item> data) {
		items = data;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconResIds = new int[]{R.drawable.mood_null, R.drawable.mood_excellent, R.drawable.mood_good, 
			R.drawable.mood_neutral, R.drawable.mood_bad, R.drawable.mood_terrible};
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id of each item is simply its position.
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// A new row stores its child views in a ViewCache tag, and a recycled row takes them back
		// from that tag.
		ViewCache viewCache = new ViewCache();
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_menu_card, parent, false);
			viewCache.label = (TextView) view.findViewById(R.id.text);
			viewCache.icon = (ImageView) view.findViewById(R.id.icon);
			view.setTag(viewCache);
		} else {
			viewCache = (ViewCache) view.getTag();
		}
		Item item = items.get(position);
		if (item.value == 0) {
			// INVISIBLE rather than GONE keeps the cell's space, so the other cards keep their
			// places in the grid.
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			viewCache.label.setText(String.valueOf(item.value));
			viewCache.icon.setImageResource(iconResIds[item.icon]);
		}
		return view;
	}

	public final class ViewCache {
		public TextView label;
		public ImageView icon;
	}

	/**
	 * A value of 0 marks an empty cell, and icon selects the drawable from iconResIds.
	 */
	public static final class Item {
		public int icon;
		public int value = 0;
	}
}
