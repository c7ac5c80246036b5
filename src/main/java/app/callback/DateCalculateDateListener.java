/*
 * Stores a date picked for the date calculator as the base date together with its picker mode,
 * shows it, and recalculates the result.
 */
package app.callback;

import app.datepicker.LunarDatePickerDialog;
import cn.sollelor.bigdays.ui.activity.ToolDateCalculateActivity;

import java.util.Calendar;

public final class DateCalculateDateListener implements LunarDatePickerDialog.OnDateSelectedListener {
    public final ToolDateCalculateActivity activity;

    public DateCalculateDateListener(ToolDateCalculateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSelected(int dateType, String dateStr, Calendar date) {
        activity.baseDate = date;
        activity.pickerMode = dateType;
        activity.startDateText.setText(dateStr);
        int unitIndex = activity.unitIndex;
        // In mode 2 the unit sheet lists only the first two units, so a unit index of 2 or more is
        // reset to unit 0 before recalculating.
        if (dateType == 2 && unitIndex >= 2) {
            activity.unitText.setText(activity.units[0]);
            activity.unitIndex = 0;
        }
        ToolDateCalculateActivity.recalculate(activity);
    }
}
