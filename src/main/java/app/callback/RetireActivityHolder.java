/*
 * Carries the retirement activity as the confirm target that RetireClickListener hands to
 * DateConfirmClickListener with a year-month picker.
 */
package app.callback;

import cn.sollelor.bigdays.ui.activity.ToolDateRetireActivity;
import app.datepicker.YearMonthPickerDialog;

public final class RetireActivityHolder implements YearMonthPickerDialog.OnConfirmListener {


    public final ToolDateRetireActivity activity;

    public RetireActivityHolder(final ToolDateRetireActivity activity) {
        this.activity = activity;
    }
}
