/*
 * Runnable posted from the lunar picker's constructor to fill one list later, from the wheel's
 * message queue. List 0 is years, 1 is months, and any other value is days.
 */
package app.datepicker;

/**
 * 双历切换模式选择器绑定新数据
 */
public final class DateRefresher implements Runnable {
    public final int list;
    public final LunarDatePickerDialog parent;

    public DateRefresher(LunarDatePickerDialog parent, int list) {
        this.list = list;
        this.parent = parent;
    }

    @Override
    public final void run() {
        switch (list) {
            case 0:
                parent.refreshYears();
                break;
            case 1:
                parent.refreshMonths();
                break;
            default:
                parent.refreshDays();
                break;
        }
    }
}
