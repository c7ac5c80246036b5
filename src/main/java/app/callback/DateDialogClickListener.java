/*
 * Handles taps on the date calculator's three inputs, chosen by the action given at construction.
 * Action 0 opens the date picker at the current base date and mode, 1 opens a bottom sheet of
 * operations, and any other value opens a bottom sheet of units. Each choice is written back to
 * the activity by the listener attached here, and that listener then recalculates.
 */
package app.callback;

import android.view.View;

import app.datepicker.LunarDatePickerDialog;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import cn.sollelor.bigdays.ui.activity.ToolDateCalculateActivity;

import java.util.Calendar;

public final class DateDialogClickListener implements View.OnClickListener {
    public final int action;
    public final ToolDateCalculateActivity activity;

    public DateDialogClickListener(ToolDateCalculateActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // 起始日期文本框
                int dateType = activity.pickerMode;
                Calendar baseDate = activity.baseDate;
                LunarDatePickerDialog picker = new LunarDatePickerDialog(activity, baseDate, dateType, true);
                picker.show();
                // On confirm, the attached listener updates the base date, the mode and, when
                // needed, the unit index, then triggers a recalculation.
                picker.setOnConfirmListener(new DateCalculateDateListener(activity));
                break;
            }
            case 1: {
                // 运算选择框
                QMUIBottomSheet.BottomListSheetBuilder operationSheet = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                operationSheet.setSkinManager(QMUISkinManager.defaultInstance(activity));
                operationSheet.setGravityCenter(true);
                operationSheet.setAddCancelBtn(true);
                // Item positions are used directly as indexes into activity.operations, so items
                // are added in array order.
                operationSheet.setOnSheetItemClickListener(new FirstOptionListener(activity));

                String[] operations = activity.operations;
                for (String operation : operations) {
                    operationSheet.addItem(operation);
                }

                QMUIBottomSheet sheet = operationSheet.build();
                sheet.show();
                break;
            }
            default: {
                // 单位选择框
                QMUIBottomSheet.BottomListSheetBuilder unitSheet = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                unitSheet.setSkinManager(QMUISkinManager.defaultInstance(activity));
                unitSheet.setGravityCenter(true);
                unitSheet.setAddCancelBtn(true);
                unitSheet.setOnSheetItemClickListener(new SecondOptionListener(activity));

                for (int k = 0; k < activity.units.length; ++k) {
                    unitSheet.addItem(activity.units[k]);
                    // In picker mode 2 the loop stops after index 1, so only two units are listed.
                    // For example, with four units, mode 2 shows units[0] and units[1].
                    if (activity.pickerMode == 2 && k == 1) {
                        break;
                    }
                }

                QMUIBottomSheet sheet = unitSheet.build();
                sheet.show();
            }
        }
    }
}
