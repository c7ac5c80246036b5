/*
 * Applies a pick from the retirement-type bottom sheet: it stores the position as selectedType,
 * shows that rule's label in inputDateText, calls updateRetireInfo on the activity and closes the
 * sheet. The position indexes retireRules directly, so the sheet's item order must match that
 * array.
 */
package cn.sollelor.bigdays.ui.activity;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

public final class RetireDateListener implements QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
    public final ToolDateRetireActivity activity;

    public RetireDateListener(ToolDateRetireActivity activity) { this.activity = activity; }

    @Override
    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
        activity.selectedType = position;
        activity.inputDateText.setText(activity.retireRules[position].label);
        ToolDateRetireActivity.updateRetireInfo(activity);
        dialog.dismiss();
    }
}
