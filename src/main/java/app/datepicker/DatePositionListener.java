/*
 * Reacts to scrolling of one wheel of the dual-calendar picker, chosen by the wheel index: 0 is
 * year, 1 is month, anything else is day. In solar mode (mode 1) it edits the dialog's Calendar
 * directly. Otherwise it edits the lunar parts (year, month, day, leap flag) and the leap month. A
 * year or month change then rebuilds the day list because the month length can change. A lunar
 * year change also rebuilds the month list because the leap month may move.
 */
package app.datepicker;

import cn.sollelor.bigdays.ui.view.PickerView;

import java.util.Calendar;

import lunar.LunarCalendar;

/**
 * 双历切换模式选择器滚动事件监听
 */
public final class DatePositionListener implements PickerView.OnPositionChangeListener {
    public final int wheel;
    public final LunarDatePickerDialog parent;

    public DatePositionListener(LunarDatePickerDialog parent, int wheel) {
        this.wheel = wheel;
        this.parent = parent;
    }

    @Override
    public final void onPositionChanged(int position) {
        switch (wheel) {
            case 0:
                if (parent.mode == 1) {
                    // The day is clamped to the new month's length, so Feb 29 never rolls into March.
                    int day = parent.calendar.get(Calendar.DAY_OF_MONTH);
                    // The day goes to 1 before the year changes, so the interim date is valid in
                    // any month; the saved day is put back afterwards.
                    parent.calendar.set(Calendar.DAY_OF_MONTH, 1);
                    parent.calendar.set(Calendar.YEAR, position + 1900);
                    parent.calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, parent.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                } else {
                    // Position 0 maps to 1900, the first entry of the year list.
                    parent.dateParts[0] = position + 1900;
                    parent.leapMonth = LunarCalendar.getLeapMonth(parent.dateParts[0]);

                    // A month value of 13 has no place in a year without a leap month, so it falls
                    // back to 12.
                    if (parent.dateParts[1] == 13 && parent.leapMonth == 0) {
                        parent.dateParts[1] = 12;
                    }
                    // The leap flag is cleared because the new year's leap month can differ.
                    parent.dateParts[3] = 0;
                    parent.refreshMonths();
                }
                // The day list is rebuilt because month length can depend on the year.
                parent.refreshDays();
                break;
            case 1:
                if (parent.mode == 1) {
                    int day = parent.calendar.get(Calendar.DAY_OF_MONTH);
                    parent.calendar.set(Calendar.DAY_OF_MONTH, 1);
                    parent.calendar.set(Calendar.MONTH, position);
                    parent.calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, parent.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                } else {
                    parent.dateParts[3] = 0;
                    // In a leap year the wheel has 13 entries. With leapMonth 4, position 3 gives
                    // month 4 and position 4 gives leap month 4 (flag 1). Position 5 gives month
                    // 5.
                    if (parent.leapMonth != 0) {
                        if (position + 1 > parent.leapMonth) {
                            parent.dateParts[1] = position;
                            if (position == parent.leapMonth) {
                                parent.dateParts[3] = 1;
                            }
                        } else {
                            parent.dateParts[1] = position + 1;
                        }
                    } else {
                        parent.dateParts[1] = position + 1;
                    }
                }
                parent.refreshDays();
                break;
            default:
                // Day wheel positions are 0-based, while day values are 1-based.
                if (parent.mode == 1) {
                    parent.calendar.set(Calendar.DAY_OF_MONTH, position + 1);
                } else {
                    parent.dateParts[2] = position + 1;
                }
                break;
        }
    }
}
