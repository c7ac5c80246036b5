/*
 * Bottom popup date picker with year, month and day wheels that shows either solar dates (mode 1)
 * or lunar dates (mode 2), switchable by tabs. The solar state lives in a Calendar copy, and the
 * lunar state in dateParts plus leapMonth. Tab changes convert one state into the other, and the
 * wheel listeners edit whichever state is active. The refresh methods rebuild the lists and scroll
 * each wheel to the current value. The confirm callback always receives a solar Calendar together
 * with text formatted for the active mode.
 */
package app.datepicker;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.view.PickerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;

import lunar.LunarCalendar;
import util.DateUtil;

/**
 * 农历切换阳历选择器
 */
public final class LunarDatePickerDialog extends PickerDialog {

    /**
     * 监听日期选择事件
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int mode, String dateText, Calendar dateObject);
    }

    public final Context context;
    /**
     * This is the working solar value, and it is the object passed to the confirm callback.
     */
    public final Calendar calendar;

    /* 日历模式（1=阳历，2=农历）*/
    public int mode;
    /**
     * Lunar date as [year, month, day, leap flag]. The month is 1-based, and a flag of 1 marks the
     * leap month.
     */
    public int[] dateParts;
    /**
     * Leap month of lunar year dateParts[0]; 0 means the year has none and only 12 months.
     */
    public int leapMonth;

    // 关联控件
    public final PickerView yearPicker;
    public final PickerView monthPicker;
    public final PickerView dayPicker;

    // 列表数据
    public final ArrayList<String> yearItems = new ArrayList<>();
    public final ArrayList<String> monthItems = new ArrayList<>();
    public final ArrayList<String> dayItems = new ArrayList<>();

    // 列表适配器
    public final PickerView.PickerAdapter yearAdapter;
    public final PickerView.PickerAdapter monthAdapter;
    public final PickerView.PickerAdapter dayAdapter;

    /**
     * 双历切换选择器弹窗
     *
     * @param context  上下文引用
     * @param selected 选择的日期
     * @param mode     切换的日历模式
     * @param showTabs 是否显示顶部的切换标签
     */
    public LunarDatePickerDialog(Context context, Calendar selected, int mode, boolean showTabs) {
        super(context, R.layout.lunar_picker_dialog);
        this.context = context;
        calendar = Calendar.getInstance();
        // Copying the millis into a new instance keeps wheel edits from touching the caller's
        // Calendar.
        calendar.setTimeInMillis(selected.getTimeInMillis());

        // 记录日历模式
        this.mode = mode;

        // Computed in both modes, because lunar mode and a switch to the solar tab both read these
        // parts.
        dateParts = LunarCalendar.toLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        leapMonth = LunarCalendar.getLeapMonth(dateParts[0]);

        // 初始化日期滚轮
        TabLayout tabLayout = (TabLayout) findChildView(R.id.picker_tab);
        yearPicker = (PickerView) findChildView(R.id.picker_year);
        monthPicker = (PickerView) findChildView(R.id.picker_month);
        dayPicker = (PickerView) findChildView(R.id.picker_day);

        // 设置3列滚轮
        yearAdapter = new PickerView.PickerAdapter(yearItems);
        yearPicker.setLayoutManager(new LinearLayoutManager(context, PickerView.VERTICAL, false));
        yearPicker.setAdapter(yearAdapter);
        // Each wheel gets its own listener tagged 0, 1 or 2, so one class can tell year, month and
        // day apart.
        yearPicker.setOnPositionChangeListener(new DatePositionListener(this, 0));

        monthAdapter = new PickerView.PickerAdapter(monthItems);
        monthPicker.setLayoutManager(new LinearLayoutManager(context, PickerView.VERTICAL, false));
        monthPicker.setAdapter(monthAdapter);
        monthPicker.setOnPositionChangeListener(new DatePositionListener(this, 1));

        dayAdapter = new PickerView.PickerAdapter(dayItems);
        dayPicker.setLayoutManager(new LinearLayoutManager(context, PickerView.VERTICAL, false));
        dayPicker.setAdapter(dayAdapter);
        dayPicker.setOnPositionChangeListener(new DatePositionListener(this, 2));

        // 初始化切换日期模式标签，不触发事件监听
        tabLayout.selectTab(mode == 1 ? tabLayout.getTabAt(0) : tabLayout.getTabAt(1), true);

        // The lists stay empty until these posted runs execute on each wheel's queue.
        yearPicker.post(new DateRefresher(this, 0));
        monthPicker.post(new DateRefresher(this, 1));
        dayPicker.post(new DateRefresher(this, 2));

        // Long press and tooltips are switched off on both tabs; the tooltip call runs only on API
        // levels above O.
        final TabLayout.Tab solarTab = tabLayout.getTabAt(0);
        solarTab.view.setLongClickable(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            solarTab.view.setTooltipText("");
        }
        final TabLayout.Tab lunarTab = tabLayout.getTabAt(1);
        lunarTab.view.setLongClickable(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            lunarTab.view.setTooltipText("");
        }

        // This listener is added only after the initial tab selection, so that selection does not
        // run the conversion.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                // Index 0 is the solar tab, and any other index is lunar.
                int index = tab.getPosition();
                if (index == 0) {
                    // 农历切换成阳历
                    LunarDatePickerDialog.this.mode = 1;

                    // 计算成阳历的日期
                    // Uses the leap flag to convert. The result month is 1-based, hence the -1 for
                    // Calendar.
                    int[] solarDate = LunarCalendar.toSolar(dateParts[0], dateParts[1], dateParts[2], dateParts[3] == 1);

                    calendar.set(solarDate[0], solarDate[1] - 1, solarDate[2]);
                } else {
                    // 阳历切换成农历
                    LunarDatePickerDialog.this.mode = 2;
                    // The leap month is recomputed because the year may have changed while the
                    // picker was in solar mode.
                    dateParts = LunarCalendar.toLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    leapMonth = LunarCalendar.getLeapMonth(dateParts[0]);
                }

                // 更新三个选择器列表
                refreshYears();
                refreshMonths();
                refreshDays();
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Hiding the tabs leaves the picker fixed in the mode it was given.
        if (!showTabs) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 监听确认按钮点击事件
     *
     * @param callback 确认监听器
     */
    public final void setOnConfirmListener(final OnDateSelectedListener callback) {
        // Replaces any earlier click listener on the confirm button.
        bindClickListener(R.id.picker_confirm, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (callback != null) {
                    // 以阳历返回数据
                    if (mode == 2) {
                        // 计算成阳历的日期
                        int[] solarDate = LunarCalendar.toSolar(dateParts[0], dateParts[1], dateParts[2], dateParts[3] == 1);
                        // In lunar mode the date is converted first, so the Calendar sent out is
                        // always solar.
                        calendar.set(solarDate[0], solarDate[1] - 1, solarDate[2]);
                    }
                    // 格式化成一段文字
                    String format = mode == 1 ? DateUtil.format(calendar.getTime(), "yyyy-MM-dd " + DateUtil.getWeekText(context, calendar)) : LunarCalendar.getLunarText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // Solar mode sends "yyyy-MM-dd" plus the weekday, lunar mode sends lunar text
                    // built from the solar date, and the dialog's own Calendar object is passed.
                    callback.onDateSelected(mode, format, calendar);
                }

                // Closing happens even when no callback was given.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 更新日期列表
     */
    public final void refreshDays() {
        // 重新填充日期列表
        dayItems.clear();
        // Solar mode lists 1 through the actual month length, for example 28 for February in a
        // non-leap year.
        if (mode == 1) {
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 1; i <= max; i++) {
                dayItems.add(i + "日");
            }
        } else {
            int max = LunarCalendar.getMonthDays(dateParts[0], dateParts[1], dateParts[3] != 0);
            // A lunar month has 29 or 30 days, so day 30 is pulled back to 29 to keep the scroll
            // target inside the list.
            if (dateParts[2] == 30 && max == 29) {
                dateParts[2] = 29;
            }
            for (int i = 1; i <= max; i++) {
                dayItems.add(LunarCalendar.getDayName(i));
            }
        }
        dayAdapter.notifyDataSetChanged();

        // 计算滚轮索引
        int position = mode == 1 ? calendar.get(Calendar.DAY_OF_MONTH) : dateParts[2];
        // The wheel index is the day minus 1.
        dayPicker.scrollToPosition(position - 1);
    }

    /**
     * 更新月份列表
     */
    public final void refreshMonths() {
        // 重新填充月份列表
        monthItems.clear();
        if (mode == 1) {
            for (int i = 1; i <= 12; i++) {
                monthItems.add(i + "月");
            }
        } else {
            // A leap year has 13 entries. Entry leapMonth+1 is the leap month, prefixed "闰" and
            // named after monthNames[leapMonth-1]. Later entries shift by one, using
            // monthNames[i-2].
            int max = leapMonth != 0 ? 13 : 12;
            for (int i = 1; i <= max; i++) {
                // For example, leapMonth 4 gives months 1 to 4 at indexes 0 to 3, then 闰 month 4
                // at index 4, then month 5 at index 5.
                monthItems.add((leapMonth != 0 && i > leapMonth ? i - 1 == leapMonth ? "闰" + LunarCalendar.monthNames[i - 2] : LunarCalendar.monthNames[i - 2] : LunarCalendar.monthNames[i - 1]) + "月");
            }
        }
        monthAdapter.notifyDataSetChanged();

        // 计算滚轮索引
        int position;
        if (mode == 1) {
            position = calendar.get(Calendar.MONTH);
        } else if (leapMonth != 0 && (dateParts[1] > leapMonth || dateParts[3] != 0)) {
            // Returns without scrolling when a leap flag is set on a month other than the leap
            // month, or when the flag is neither 0 nor 1.
            if (dateParts[1] <= leapMonth && (dateParts[1] != leapMonth || dateParts[3] != 1)) {
                return;
            }
            // The leap entry and every month after it sit at index equal to the month; with
            // leapMonth 4, month 5 is at index 5 and leap month 4 is at index 4.
            position = dateParts[1];
        } else {
            // Without a leap shift, the index is the month minus 1.
            position = dateParts[1] - 1;
        }
        monthPicker.scrollToPosition(position);
    }

    /**
     * 更新年份列表
     */
    public final void refreshYears() {
        yearItems.clear();
        if (mode == 1) {
            // Both modes list the years 1900 to 2099, 200 entries, so the wheel index is the year
            // minus 1900 either way.
            for (int i = 1900; i <= 2099; i++) {
                yearItems.add(i + "年");
            }
        } else {
            for (int i = 1900; i <= 2099; i++) {
                yearItems.add(LunarCalendar.getYearName(i));
            }
        }
        yearAdapter.notifyDataSetChanged();

        // 计算滚轮索引
        int position = mode == 1 ? calendar.get(Calendar.YEAR) : dateParts[0];
        // For example, year 1990 scrolls to index 90.
        yearPicker.scrollToPosition(position - 1900);
    }
}
