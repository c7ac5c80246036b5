/*
 * Shows one month of moods as a grid of day cells with a bar chart, plus a detail panel for a
 * chosen day. refreshCalendar refills the dayCells list given to the grid adapter, using the
 * month's moods read from the database. selectDay marks one cell and fills the panel from the mood
 * store. The navigation listeners change displayedMonth in place, and selectedDay holds the chosen
 * grid position. The chosen date, mood and note are kept as view tags so that
 * CalendarClickListener can pass them to the editor.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.view.MoodBarChartView;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import app.callback.CountdownTextRunnable;
import app.callback.DeferredActionRunnable;
import widget.TitleBar;
import app.daydb.EventStore;
import util.DateUtil;
import app.display.DensityUtil;
import app.ui.adapter.IconGridAdapter;

public class MoodCalendarFragment extends Fragment {

    public Context context;
    /**
     * Mutated in place by the previous and next buttons. Only its year and month are read.
     */
    public Calendar displayedMonth;

    public ImageView addButton;
    public IconGridAdapter gridAdapter;

    public ImageView moodIcon;
    public QMUILinearLayout detailPanel;
    public ImageView editButton;
    public EventStore moodStore;
    public TextView noteView;
    /**
     * Grid position of the selected cell, counting leading blanks. -1 means no selection and hides
     * the detail panel.
     */
    public int selectedDay = -1;
    /**
     * A separate instance from displayedMonth, so month navigation never changes it.
     */
    public Calendar today;
    public View rootView;
    public TextView detailDate;
    public TextView detailStatus;
    public GridView calendarGrid;
    public MoodBarChartView moodChart;
    /**
     * Holds the leading blank items, then one item per day. It is refilled in place because the
     * grid adapter was built with this list.
     */
    public final ArrayList dayCells = new ArrayList();
    public TextView monthTitle;

    /**
     * Moves the selection to a grid position, or clears it when given -1. The old cell's border is
     * reset first. The new cell then gets a blue border, and the panel shows either the saved mood
     * and note or the default note with an add button.
     */
    public final void selectDay(int position) {
        int previousDay = this.selectedDay;

        if (previousDay > -1) {
            View selectedView = this.calendarGrid.getChildAt(previousDay);
            // getChildAt returns null when no view exists at that index, and the border reset is
            // then skipped.
            if (selectedView != null) {
                ((QMUILinearLayout)selectedView.findViewById(R.id.day_cell_layout)).setBorderColor(0);
            }
        }
        this.selectedDay = position;
        if (position > -1) {
            this.detailPanel.setVisibility(View.VISIBLE);

            View localView = this.calendarGrid.getChildAt(position);
            // If there is no view at the new position, selectedDay and the panel's visibility
            // still change, but the panel's text and tags keep their earlier values.
            if (localView != null) {
                ((QMUILinearLayout)localView.findViewById(R.id.day_cell_layout)).setBorderColor(this.context.getColor(R.color.app_color_blue_3));
                Calendar selectedDate = Calendar.getInstance();

                // The cell's value is its day of the month. With three blank cells, position 3
                // gives day 1.
                int dayNumber = ((IconGridAdapter.Item)this.dayCells.get(position)).value;
                selectedDate.set(this.displayedMonth.get(Calendar.YEAR), this.displayedMonth.get(Calendar.MONTH), dayNumber);
                Map map;

                if ((map = this.moodStore.getMoodByDate(selectedDate)) != null) {

                    this.detailStatus.setVisibility(View.VISIBLE);
                    this.moodIcon.setVisibility(View.VISIBLE);
                    this.editButton.setVisibility(View.VISIBLE);
                    this.addButton.setVisibility(View.GONE);
                    this.detailDate.setTextColor(this.context.getColor(R.color.app_color_blue_10));
                    this.detailDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(this.context, 13));
                    this.detailStatus.setText(DateUtil.getMoodText(this.context, ((Integer)map.get("mood")).intValue()));
                    this.moodIcon.setImageResource(DateUtil.getMoodIconRes((Integer)map.get("mood")));
                    // These tags carry the mood and note to the edit action. A missing note is
                    // stored as an empty string.
                    this.moodIcon.setTag(map.get("mood"));
                    String noteText = (String)map.get("note");
                    if (noteText != null) {
                        this.noteView.setText(noteText);
                        this.noteView.setTag(noteText);
                    } else {
                        this.noteView.setText("");
                        this.noteView.setTag("");
                    }
                } else {
                    this.detailStatus.setVisibility(View.GONE);
                    this.moodIcon.setVisibility(View.GONE);
                    this.editButton.setVisibility(View.GONE);
                    this.addButton.setVisibility(View.VISIBLE);
                    this.detailDate.setTextColor(this.context.getColor(R.color.app_color_gray_7));
                    this.detailDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(this.context, 14));
                    this.noteView.setText(getString(R.string.calendar_note_default));
                }
                this.detailDate.setText(DateUtil.format(selectedDate.getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(this.context, selectedDate));
                // The add and edit actions read this tag to build their date extras.
                this.detailDate.setTag(selectedDate);
            }
        } else {
            this.detailPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the grid for displayedMonth: blank cells up to the month's first weekday, then one
     * cell per day with that day's mood. The same mood list is passed to the chart.
     */
    public final void refreshCalendar() {
        this.dayCells.clear();
        Calendar firstDayOfMonth = Calendar.getInstance();
        firstDayOfMonth.set(this.displayedMonth.get(Calendar.YEAR), this.displayedMonth.get(Calendar.MONTH), 1);
        int weekday = firstDayOfMonth.get(Calendar.DAY_OF_WEEK);
        // Blank cells before the first day of the month
        for (int emptyDayIndex = 1; emptyDayIndex < weekday; emptyDayIndex++) {
            IconGridAdapter.Item emptyDay = new IconGridAdapter.Item();
            this.dayCells.add(emptyDay);
        }

        int year = this.displayedMonth.get(Calendar.YEAR);
        int month = this.displayedMonth.get(Calendar.MONTH);
        SQLiteDatabase readableDatabase = this.moodStore.dbHelper.getReadableDatabase();
        ArrayList<Integer> moods = new ArrayList<>();
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.set(year, month, 1);
        int daysInMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Days with no stored row keep mood 0. The list index is the day minus one.
        for (int day = 0; day < daysInMonth; day++) {
            moods.add(0);
        }
        // The month filter uses the zero-based Calendar.MONTH value, and only rows whose
        // mood_delete is 0 are read.
        Cursor cursor = readableDatabase.rawQuery("SELECT mood_date_day, mood_state FROM mood WHERE mood_delete = 0 AND mood_date_year = "
                + year + " AND mood_date_month = " + month + " ORDER BY mood_date_day ASC", null);
        while (cursor.moveToNext()) {
            moods.set(cursor.getInt(cursor.getColumnIndexOrThrow("mood_date_day")) - 1,
                    cursor.getInt(cursor.getColumnIndexOrThrow("mood_state")));
        }
        cursor.close();

        this.moodChart.setData(moods);
        int dayCount = this.displayedMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= dayCount; day++) {
            IconGridAdapter.Item dayCell = new IconGridAdapter.Item();
            dayCell.value = day;
            dayCell.icon = moods.get(day - 1).intValue();
            this.dayCells.add(dayCell);
        }
        this.monthTitle.setText(DateUtil.format(this.displayedMonth.getTime(), "yyyy-MM"));
        this.gridAdapter.notifyDataSetChanged();
        int cellHeight = (int)this.context.getResources().getDimension(R.dimen.mood_icon_width);
        int listCount = this.dayCells.size();
        // Row count rounds up. For example, 3 blanks plus 31 days make 34 cells, which is 4 full
        // rows plus 1, so the grid is 5 cell heights tall.
        this.calendarGrid.getLayoutParams().height = (listCount / 7 + (listCount % 7 != 0 ? 1 : 0)) * cellHeight;

        if (this.selectedDay == -1) {
            if (this.displayedMonth.get(Calendar.YEAR) == this.today.get(Calendar.YEAR) && this.displayedMonth.get(Calendar.MONTH) == this.today.get(Calendar.MONTH)) {
                int todayNumber = this.today.get(Calendar.DAY_OF_MONTH);
                // Today's position is weekday - 1 blanks plus todayNumber - 1, which equals the
                // cellCount - 2 passed below. For example, weekday 4 and day 10 give position 12.
                int cellCount = weekday + todayNumber;
                this.calendarGrid.post(new CountdownTextRunnable(cellCount - 2, 2, this));
            }
        } else {
            // An existing selection posts a different task, with code 5, instead of the today
            // task.
            this.calendarGrid.post(new DeferredActionRunnable(5, this));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshCalendar();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_mood_calendar, viewGroup, false);
        this.context = requireContext();
        new TitleBar(getActivity(),
                this.rootView.findViewById(R.id.toolbar), getString(R.string.calendar_title), false);
        ((QMUILinearLayout) this.rootView.findViewById(R.id.calendar_tools_btn)).setOnClickListener(new CalendarClickListener(this, 4));
        // Must exist before refreshCalendar, which reads its database helper.
        this.moodStore = new EventStore(this.context, 1);
        this.today = Calendar.getInstance();
        this.displayedMonth = Calendar.getInstance();
        this.detailPanel = (QMUILinearLayout) this.rootView.findViewById(R.id.mood_detail_blue_bg);
        this.detailDate = (TextView) this.rootView.findViewById(R.id.mood_detail_date_text_view);
        this.detailStatus = (TextView) this.rootView.findViewById(R.id.mood_detail_status_text_view);
        this.moodIcon = (ImageView) this.rootView.findViewById(R.id.mood_detail_icon);
        this.noteView = (TextView) this.rootView.findViewById(R.id.mood_detail_note_text_view);
        this.addButton = (ImageView) this.rootView.findViewById(R.id.mood_add_btn);
        this.addButton.setOnClickListener(new CalendarClickListener(this, 0));
        this.editButton = (ImageView) this.rootView.findViewById(R.id.mood_edit_btn);
        this.editButton.setOnClickListener(new CalendarClickListener(this, 1));
        this.moodChart = (MoodBarChartView) this.rootView.findViewById(R.id.mood_chart_view);
        this.monthTitle = (TextView) this.rootView.findViewById(R.id.month_nav_title);
        ((ImageView) this.rootView.findViewById(R.id.nav_prev)).setOnClickListener(new CalendarClickListener(this, 2));
        ((ImageView) this.rootView.findViewById(R.id.nav_next)).setOnClickListener(new CalendarClickListener(this, 3));
        this.calendarGrid = (GridView) this.rootView.findViewById(R.id.calendar_gridview);
        this.gridAdapter = new IconGridAdapter(this.context, this.dayCells);
        this.calendarGrid.setAdapter(this.gridAdapter);
        this.calendarGrid.setOnItemClickListener(new DayItemClickListener(this));
        // Runs after the grid, adapter, chart and title are bound, because refreshCalendar writes
        // to all of them. onResume runs it again.
        refreshCalendar();
        return this.rootView;
    }
}
