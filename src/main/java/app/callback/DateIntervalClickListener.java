/*
 * Responds to the date-interval tool's buttons: modes 0 and 1 open a LunarDatePickerDialog for the
 * start and end date, and any other mode recomputes the interval. The picker's confirm listener
 * writes the chosen date back into the activity, which then recalculates.
 */
package app.callback;

import android.view.View;

import cn.sollelor.bigdays.ui.activity.ToolDateIntervalActivity;
import app.datepicker.LunarDatePickerDialog;

import java.util.Calendar;

public final class DateIntervalClickListener implements View.OnClickListener {
    public final int mode;
    public final ToolDateIntervalActivity activity;

    public DateIntervalClickListener(final ToolDateIntervalActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                Calendar tmp = activity.startDate;
                // With no start date chosen yet, the picker opens on the current date.
                if (tmp == null) {
                    tmp = Calendar.getInstance();
                }
                // startPickerMode is passed so the picker reopens in the mode last confirmed.
                final LunarDatePickerDialog datePickerDialog = new LunarDatePickerDialog(activity, tmp,
                        activity.startPickerMode, true);
                datePickerDialog.show();
                // The confirm listener is attached after show(); StartDateSetListener stores the
                // result and calls updateInterval.
                datePickerDialog.setOnConfirmListener(
                        new StartDateSetListener(activity)
                );
                break;
            }
            case 1: {
                Calendar tmp = activity.endDate;
                if (tmp == null) {
                    tmp = Calendar.getInstance();
                }
                LunarDatePickerDialog datePickerDialog = new LunarDatePickerDialog(activity, tmp,
                        activity.endPickerMode, true);
                datePickerDialog.show();
                datePickerDialog.setOnConfirmListener(
                        new EndDateSetListener(activity)
                );
                break;
            }
            // Any mode other than 0 or 1 recomputes the interval from the dates already held.
            default: {
                activity.updateInterval();
                break;
            }
        }
    }
}
