/*
 * Receives the start date confirmed in the interval tool's picker; the picker mode index is kept
 * so the next start-date picker reopens in it, then the label is updated and the interval
 * recomputed.
 */
package app.callback;

import cn.sollelor.bigdays.ui.activity.ToolDateIntervalActivity;
import app.datepicker.LunarDatePickerDialog;

import java.util.Calendar;

public final class StartDateSetListener implements LunarDatePickerDialog.OnDateSelectedListener {


    public final ToolDateIntervalActivity activity;

    public StartDateSetListener(final ToolDateIntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(int index, String date, Calendar customDate) {
        activity.startDate = customDate;
        activity.startPickerMode = index;
        activity.startDateText.setText(date);
        activity.updateInterval();
    }
}
