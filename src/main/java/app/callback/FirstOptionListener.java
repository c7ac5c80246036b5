/*
 * Applies the operation picked from the operations bottom sheet: it stores the index, shows the
 * label, recalculates the result and closes the sheet.
 */
package app.callback;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import cn.sollelor.bigdays.ui.activity.ToolDateCalculateActivity;

public final class FirstOptionListener implements QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
    public final ToolDateCalculateActivity activity;

    public FirstOptionListener(ToolDateCalculateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(QMUIBottomSheet sheet, View itemView, int which, String tag) {
        // which is the tapped item's position, and it equals the operations array index because
        // items were added in that order.
        activity.operationIndex = which;
        activity.operationText.setText(activity.operations[which]);
        ToolDateCalculateActivity.recalculate(activity);
        sheet.dismiss();
    }
}
