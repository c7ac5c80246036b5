package app.datepicker;

/**
 * 双历切换模式选择器绑定新数据
 */
public final class DateRefresher implements Runnable {
    /**
     * 0 refreshes years, 1 months, anything else days.
     */
    public final int MODE;
    public final LunarDatePickerDialog parent;

    public DateRefresher(LunarDatePickerDialog parent, int mode) {
        this.MODE = mode;
        this.parent = parent;
    }

    @Override
    public final void run() {
        switch (MODE) {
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
