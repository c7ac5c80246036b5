package app.callback;

import android.view.View;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.RetireDateListener;
import cn.sollelor.bigdays.ui.activity.ToolDateRetireActivity;
import app.datepicker.DateConfirmClickListener;
import app.datepicker.YearMonthPickerDialog;
import dialog.ActionSheet;
import style.StyleUtil;

/**
 * mode 0 opens a year-month picker, and any other value shows an action sheet of retirement rules.
 */
public final class RetireClickListener implements View.OnClickListener{
    public final ToolDateRetireActivity activity;
    public final int mode;

    public RetireClickListener(final ToolDateRetireActivity activity, final int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // The picker opens on activity.today.
                final YearMonthPickerDialog dialog = new YearMonthPickerDialog(activity, activity.today);
                dialog.show();
                // On confirm, DateConfirmClickListener receives both the dialog and a
                // RetireActivityHolder for this activity.
                dialog.bindClickListener(
                        R.id.confirm_button,
                        new DateConfirmClickListener(
                                dialog, new RetireActivityHolder(activity)
                        )
                );
                break;
            }
            default: {
                /* Pop up dialog options. */
                ActionSheet.ActionSheetBuilder builder = new ActionSheet.ActionSheetBuilder(activity);
                // Sheet items use the app's configured font size.
                final int fontSize = StyleUtil.getFontSize(activity);
                builder.fontSize = fontSize;
                builder.cancelable = true;
                // The sheet closes on back or on a touch outside it.
                builder.canceledOnTouchOutside = true;
                builder.itemClickListener = new RetireDateListener(activity);
                // Item positions follow the order of activity.retireRules.
                for (ToolDateRetireActivity.RetireRule retireRule: activity.retireRules) {
                    builder.addItem(retireRule.label);
                }
                ActionSheet mActionSheet = builder.build();
                mActionSheet.show();
                break;
            }
        }
    }
}
