/*
 * Shows day-count rows, each a map read by the keys "value", "title" and "date", plus "bgUri" and
 * "text_color" for banners. The adapter-wide viewType picks one layout for all rows: 2 gives plain
 * text rows, and anything else gives banner rows with a background image. Taps on text rows reach
 * onItemClick through ItemClickListener. Taps on banners go through RoutingClickListener mode 1,
 * which also moves the check mark when selectable is set.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sollelor.bigdays.R;

import listener.PositionListener;

import util.DayCountFormat;
import format.TextFormatUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DayCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Each row must hold an Integer under "value", because binding unboxes it to an int.
	 */
	public final List<? extends Map<String, ?>> items;
	public int viewType;
	public final int colorPositive;
	public final int colorNegative;
	public PositionListener onItemClick;
	/**
	 * When selectable is set, only the banner at selectedPosition shows its check mark, and
	 * position 0 starts checked.
	 */
	public boolean selectable = false;
	public int selectedPosition = 0;

	@Override
	public final int getItemViewType(int position) {
		// Every position returns the same value, computed from the adapter-wide viewType.
		return TextFormatUtil.typeIndex(viewType);
	}

	public DayCountAdapter(Context ctx, int type, ArrayList<? extends Map<String, ?>> data) {
		items = data;
		viewType = type;
		colorPositive = ctx.getColor(R.color.positiveDaysBackColor);
		colorNegative = ctx.getColor(R.color.negativeDaysBackColor);
	}

	// 总数量
	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// view type 2 shows plain text rows, any other type shows banners
		if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_day_count_text_view, parent, false);
			return new TextHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_day_count_banner, parent, false);
			return new BannerHolder(view);
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
		String dayCount;
		if (viewType == 2) {
			TextHolder holder = (TextHolder) baseHolder;
			Map<String, ?> row = items.get(position);
			// The signed value picks the DayCountFormat phrase and the title background. Only its
			// absolute value is shown, and 0 shows the fixed 今天 text instead of a number.
			int dayCountValue = (Integer) row.get("value");
			String title = row.get("title") + DayCountFormat.format(dayCountValue);
			holder.titleView.setText(title);
			dayCount = dayCountValue != 0 ? String.valueOf(Math.abs(dayCountValue)) : "今天";
			holder.valueView.setText(dayCount);
			String date = (String) row.get("date");
			holder.dateView.setText(date);
			holder.titleView.setBackgroundColor(dayCountValue < 0 ? colorPositive : colorNegative);
			// ItemClickListener calls onItemClick without a null check, so it is attached only
			// when onItemClick is set at bind time.
			if (onItemClick != null) {
				holder.root.setOnClickListener(
						new ItemClickListener(this,holder)
				);
			}
		} else {
			BannerHolder holder = (BannerHolder) baseHolder;
			Map<String, ?> row = items.get(position);
			int dayCountValue = (Integer) row.get("value");
			// Banners append the 天 unit only to a non-zero count, so -12 shows "12天" and 0 shows
			// "今天" alone.
			String unit = dayCountValue != 0 ? "天": "";
			dayCount = (dayCountValue != 0 ? String.valueOf(Math.abs(dayCountValue)) : "今天") + unit;
			holder.valueView.setText(dayCount);
			String title = row.get("title") + DayCountFormat.format(dayCountValue);
			holder.titleView.setText(title);
			String date = (String) row.get("date");
			holder.dateView.setText(date);
			Uri bgUri = (Uri) row.get("bgUri");
			holder.imageView.setImageURI(bgUri);
			// The value is unboxed for setTextColor, so banner rows need an Integer under
			// "text_color".
			Integer textColor = (Integer) row.get("text_color");
			holder.valueView.setTextColor(textColor);
			holder.titleView.setTextColor(textColor);
			holder.dateView.setTextColor(textColor);
			if (selectable) {
				int state = position == selectedPosition ? View.VISIBLE: View.GONE;
				holder.checkMark.setVisibility(state);
			}
			// Banner clicks are always wired, because RoutingClickListener checks onItemClick for
			// null itself.
			holder.root.setOnClickListener(new RoutingClickListener(1,this, holder));
		}
	}

	/**
	 * viewType applies to every row, and it also decides which holder class onCreateViewHolder builds.
	 */
	public final void setViewType(int type) {
		viewType = type;
		notifyDataSetChanged();
	}

	public static final class TextHolder extends RecyclerView.ViewHolder {
		public final View root;
		public final TextView titleView;
		public final TextView valueView;
		public final TextView dateView;

		public TextHolder(View itemView) {
			super(itemView);
			this.root = itemView;
			titleView = (TextView) itemView.findViewById(R.id.title);
			valueView = (TextView) itemView.findViewById(R.id.day_count);
			dateView = (TextView) itemView.findViewById(R.id.date);
		}
	}

	public static final class BannerHolder extends RecyclerView.ViewHolder {
		public final View root;
		public final TextView valueView;
		public final TextView titleView;
		public final TextView dateView;
		/**
		 * This frame is the check mark that only the selected banner shows while selectable is
		 * set.
		 */
		public final FrameLayout checkMark;
		public final SimpleDraweeView imageView;

		public BannerHolder(View itemView) {
			super(itemView);
			this.root = itemView;
			valueView = (TextView) itemView.findViewById(R.id.day_count);
			titleView = (TextView) itemView.findViewById(R.id.title);
			dateView = (TextView) itemView.findViewById(R.id.date);
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
			checkMark = (FrameLayout) itemView.findViewById(R.id.check_frame);
		}
	}
}
