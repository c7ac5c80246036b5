/*
 * Handles the confirm tap of the year-month picker. It writes the chosen year and month into the
 * dialog's Calendar with the day fixed to 1, and formats that as year-month text. It then pushes
 * both into the retirement tool activity held by the callback and asks that activity to recompute.
 * The dialog is dismissed in every case.
 */
package app.datepicker;

import android.view.View;

import app.callback.RetireActivityHolder;

import cn.sollelor.bigdays.ui.activity.ToolDateRetireActivity;

import java.util.Calendar;

import util.DateUtil;

/**
 * 年月滚轮选择器单击事件监听
 */
public final class DateConfirmClickListener implements View.OnClickListener {
    public final YearMonthPickerDialog parent;
    public final YearMonthPickerDialog.OnConfirmListener callback;

    /**
     * The callback must be a RetireActivityHolder, since onClick casts it back to reach the
     * activity.
     */
    public DateConfirmClickListener(YearMonthPickerDialog parent, RetireActivityHolder callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (callback != null) {
            // Wheel position 0 is 1900, matching the year list, so position 90 sets 1990.
            parent.calendar.set(Calendar.YEAR, parent.yearPicker.getCurrentPosition() + 1900);
            // The month wheel index is already 0-based, like Calendar.MONTH.
            parent.calendar.set(Calendar.MONTH, parent.monthPicker.getCurrentPosition());
            // The day is forced to 1, so the result depends only on the chosen year and month.
            parent.calendar.set(Calendar.DAY_OF_MONTH, 1);

            String retireText = DateUtil.format(parent.calendar.getTime(), "yyyy年MM月");
            // 回写到工具页面并重新计算
            ToolDateRetireActivity activity = ((RetireActivityHolder) callback).activity;
            // The activity receives the dialog's Calendar instance itself, and updateRetireInfo runs
            // after the text is updated.
            activity.today = parent.calendar;
            activity.birthDateText.setText(retireText);
            ToolDateRetireActivity.updateRetireInfo(activity);
        }

        // Closing happens even when no callback was given.
        if (parent.dialog != null) {
            parent.dialog.dismiss();
        }
    }
}
