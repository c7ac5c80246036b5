/*
 * Binds recurring events to cards that show a day count, a title with a DayCountFormat phrase, the
 * next date with weekday and lunar day, and three icon buttons. bindLabel chooses the count text
 * and AutoSizeTextRunnable fits it to the card. Tapping the card cycles the label through four
 * forms via EventClickListener, which reads the current form from the card's tag. Icon taps are
 * forwarded to the three PositionListener fields with the holder's adapter position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.sollelor.bigdays.R;

import listener.PositionListener;

import util.DateUtil;
import util.DayCountFormat;
import lunar.LunarCalendar;
import format.TextFormatUtil;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import event.model.RecurringEvent;

import java.util.Calendar;
import java.util.List;

public final class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventHolder> {
	public final Context context;
	public final List<RecurringEvent> items;
	public final LayoutInflater inflater;
	/**
	 * Each listener is wired to its icon only if it is set before binding: firstIcon triggers
	 * onCardClick, secondIcon triggers onAddClick and thirdIcon triggers onMoreClick.
	 */
	public PositionListener onCardClick;
	public PositionListener onAddClick;
	public PositionListener onMoreClick;

	public EventAdapter(Context ctx, List<RecurringEvent> data) {
		context = ctx;
		items = data;
		inflater = LayoutInflater.from(ctx);
	}

	// 总数量
	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final EventHolder onCreateViewHolder(ViewGroup parent, int type) {
		View view = inflater.inflate(R.layout.listitem_event, parent, false);
		return new EventHolder(view);
	}

	@Override
	public final void onBindViewHolder(EventHolder holder, int position) {
		// Reads by the holder's adapter position, the same index that bindLabel uses.
		RecurringEvent event = items.get(holder.getAdapterPosition());
		int diff = event.getDaysUntil();
		String phrase = DayCountFormat.format(diff);
		String title = event.name + phrase;
		holder.titleView.setText(title);
		// Every bind resets the label to the plain day count, which is form 0.
		this.bindLabel(holder, 0);
		// The date text is built from the next date (yyyy-MM-dd, a space and the weekday text,
		// passed with "\n" to join), followed by its lunar day.
		StringBuilder dateText = TextFormatUtil.toBuilder(TextFormatUtil.join(DateUtil.format(event.getNextDate().getTime(), 
						"yyyy-MM-dd ") + DateUtil.getWeekText(this.context, event.getNextDate()), "\n"));
		dateText.append(LunarCalendar.getLunarDay(event.getNextDate()));
		holder.dateView.setText(dateText.toString());
		// The getTextColorValue() value is used directly as the colour of every text, divider and icon.
		int color = event.getTextColorValue();
		holder.dayCountView.setTextColor(color);
		holder.unitView.setTextColor(color);
		holder.titleView.setTextColor(color);
		holder.divider.setBackgroundColor(color);
		holder.dateView.setTextColor(color);
		holder.firstIcon.setColorFilter(color);
		holder.secondIcon.setColorFilter(color);
		holder.thirdIcon.setColorFilter(color);

		// The card is always clickable so the label form can be cycled. Mode 0 reads the tag that
		// bindLabel sets.
		holder.card.setOnClickListener(
					new EventClickListener(this,holder, 0)
			);

		if (onCardClick != null) {
			holder.firstIcon.setOnClickListener(
					new EventClickListener(this,holder, 1)
			);
		}

		if (onAddClick != null) {
			holder.secondIcon.setOnClickListener(
					new EventClickListener(this,holder, 2)
			);
		}

		if (onMoreClick != null) {
			holder.thirdIcon.setOnClickListener(
					new EventClickListener(this,holder, 3)
			);
		}
	}

	/**
	 * Picks the count text for the requested form and stores the form actually used in the card's
	 * tag. Form 0 is days; form 1 is weeks plus days from 7 days on; forms 2 and 3 are
	 * DateUtil.formatElapsed texts from 28 and 365 days on. A form whose threshold is not met, or
	 * whose text is empty, falls back to form 0, so the next tap continues with form 1. showIt
	 * decides whether the unit view is visible.
	 */
	public final void bindLabel(EventHolder holder, int labelMode) {
		int position = holder.getAdapterPosition();
		RecurringEvent event = items.get(position);
		String displayNum;
		// Only the distance counts, so past and future events the same number of days away get the
		// same label.
		int daysDiff = Math.abs(event.getDaysUntil());
		boolean showIt = false;
		// Zero days shows 今天 with the unit hidden, and the tag keeps the requested form.
		if (daysDiff == 0) {
			displayNum = "今天";
		} else {
			if (labelMode == 0) {
				displayNum = String.valueOf(daysDiff);
				showIt = true;
			} else if (labelMode == 1 && daysDiff >= 7) {
				// E.g. 17 days gives 2 weeks and 3 days, shown as "2周+3" with the unit visible; 14
				// days gives "2周" with the unit hidden.
				int weekNum = daysDiff / 7;
				int dayNum = daysDiff % 7;
				if (dayNum > 0) {
					displayNum = weekNum + "周+" + dayNum;
					showIt = true;
				} else {
					displayNum = weekNum + "周";
				}
			} else if (labelMode == 2 && daysDiff >= 28) {
				Calendar cal = Calendar.getInstance();
				DateUtil.clearTime(cal);
				displayNum = DateUtil.formatElapsed(event.getNextDate(), cal, 2);
				// The unit view is shown only when the elapsed text contains a "+".
				int p = displayNum.indexOf("+");
				showIt = p >= 0;
			} else if (labelMode == 3 && daysDiff >= 365) {
				Calendar cal = Calendar.getInstance();
				DateUtil.clearTime(cal);
				displayNum = DateUtil.formatElapsed(event.getNextDate(), cal, 1);
				int p = displayNum.indexOf("+");
				showIt = p >= 0;
			} else {
				displayNum = "";
			}
			// fall back to the plain day count
			if (displayNum.isEmpty()) {
				displayNum = String.valueOf(daysDiff);
				labelMode = 0;
				showIt = true;
			}
		}
		holder.card.setTag(labelMode);
		View view = holder.unitView;
		if (showIt) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		// Measuring is deferred by posting, first on the card and then, from the runnable, on the
		// unit view. Widths are therefore read when the runnable runs, not during binding.
		holder.card.post(new AutoSizeTextRunnable(holder, displayNum, 0));
	}

	public static final class EventHolder extends RecyclerView.ViewHolder {
		public final ConstraintLayout card;
		public final TextView dayCountView;
		public final TextView unitView;
		public final TextView titleView;
		public final View divider;
		public final TextView dateView;
		public final QMUIRadiusImageView2 firstIcon;
		public final QMUIRadiusImageView2 secondIcon;
		public final QMUIRadiusImageView2 thirdIcon;

		public EventHolder(View itemView) {
			super(itemView);
			card = (ConstraintLayout) itemView.findViewById(R.id.card);
			dayCountView = (TextView) itemView.findViewById(R.id.day_count);
			unitView = (TextView) itemView.findViewById(R.id.unit);
			titleView = (TextView) itemView.findViewById(R.id.title);
			divider = itemView.findViewById(R.id.divider);
			dateView = (TextView) itemView.findViewById(R.id.date);
			firstIcon = (QMUIRadiusImageView2) itemView.findViewById(R.id.first_icon);
			secondIcon = (QMUIRadiusImageView2) itemView.findViewById(R.id.second_icon);
			thirdIcon = (QMUIRadiusImageView2) itemView.findViewById(R.id.third_icon);
		}
	}
	
}
