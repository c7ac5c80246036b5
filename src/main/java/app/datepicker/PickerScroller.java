/*
 * Posted by the year-month picker to scroll one wheel to the dialog's Calendar. Wheel 0 is the
 * month wheel, whose index is Calendar.MONTH, already 0-based. Any other value is the year wheel,
 * whose index is the year minus 1900, so 2000 gives 100.
 */
package app.datepicker;

import java.util.Calendar;

/**
 * 年月选择器滚动到当前选择
 */
public final class PickerScroller implements Runnable {
    public final int wheel;
    public final YearMonthPickerDialog parent;

    public PickerScroller(YearMonthPickerDialog parent, int wheel) {
        this.wheel = wheel;
        this.parent = parent;
    }

    @Override
    public final void run() {
        switch (wheel) {
            case 0:
                parent.monthPicker.scrollToPosition(parent.calendar.get(Calendar.MONTH));
                break;
            default:
                parent.yearPicker.scrollToPosition(parent.calendar.get(Calendar.YEAR) - 1900);
                break;
        }
    }
}
