/*
 * Handles the retirement tool's two buttons. Mode 0 opens a year-month picker starting at the
 * activity's today value and routes its confirm button to DateConfirmClickListener with a
 * RetireActivityHolder. Any other mode shows a bottom sheet listing each retirement rule, and a
 * picked item goes to RetireDateListener.
 */
package app.callback;

import android.view.View;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.RetireDateListener;
import cn.sollelor.bigdays.ui.activity.ToolDateRetireActivity;
import app.datepicker.DateConfirmClickListener;
import app.datepicker.YearMonthPickerDialog;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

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
                final YearMonthPickerDialog dialog = new YearMonthPickerDialog(activity, activity.today);
                dialog.show();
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
                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                // The sheet uses the default skin manager, centered items and an added cancel
                // button.
                builder.setSkinManager(QMUISkinManager.defaultInstance(activity));
                builder.setGravityCenter(true);
                builder.setAddCancelBtn(true);
                builder.setOnSheetItemClickListener(new RetireDateListener(activity));
                // Labels are added in list order, so a sheet item's position matches its rule's
                // index in retireRules.
                for (ToolDateRetireActivity.RetireRule retireRule: activity.retireRules) {
                    builder.addItem(retireRule.label);
                }
                QMUIBottomSheet sheet = builder.build();
                sheet.show();
                break;
            }
        }
    }
}
