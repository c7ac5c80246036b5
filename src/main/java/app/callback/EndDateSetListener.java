/*
 * Receives the end date confirmed in the interval tool's picker, storing the date, picker mode
 * index and displayed text on the activity before recomputing the interval.
 */
package app.callback;

import cn.sollelor.bigdays.ui.activity.ToolDateIntervalActivity;
import app.datepicker.LunarDatePickerDialog;

import java.util.Calendar;

public final class EndDateSetListener implements LunarDatePickerDialog.OnDateSelectedListener {

    public final ToolDateIntervalActivity activity;

    public EndDateSetListener(final ToolDateIntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(int index, String date, Calendar day) {
        activity.endDate = day;
        activity.endPickerMode = index;
        activity.endDateText.setText(date);
        activity.updateInterval();
    }
}
