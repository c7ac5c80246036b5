/*
 * Receives a date picked in the lunar/solar picker dialog and stores it and its mode on the
 * conversion activity. It then fills two text views: solarText shows the picked date in its own
 * calendar, and lunarText shows the same day converted to the other calendar.
 */
package app.callback;

import android.widget.TextView;

import app.datepicker.LunarDatePickerDialog;
import cn.sollelor.bigdays.ui.activity.ToolDateConversionActivity;

import lunar.LunarCalendar;
import util.DateUtil;

import java.util.Calendar;

public final class ConversionDateListener implements LunarDatePickerDialog.OnDateSelectedListener {
    public final ToolDateConversionActivity activity;

    public ConversionDateListener(ToolDateConversionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSelected(int dateType, String dateStr, Calendar date) {
        activity.date = date;
        activity.pickerMode = dateType;
        String prefix = dateType == 1 ? "阳历: " : "农历: ";
        activity.solarText.setText(prefix + dateStr);
        String converted;
        TextView resultView;
        StringBuilder builder;
        // Mode 1 means a solar date was picked, so the lunar text is shown. Any other mode is
        // treated as lunar and converted back to a yyyy-MM-dd date followed by the weekday.
        if (activity.pickerMode == 1) {
            converted = LunarCalendar.getLunarText(activity.date);
            resultView = activity.lunarText;
            builder = new StringBuilder("农历: ");
        } else {
            converted = DateUtil.format(activity.date.getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(activity, activity.date);
            resultView = activity.lunarText;
            builder = new StringBuilder("阳历: ");
        }
        resultView.setText(builder.append(converted).toString());
    }
}
