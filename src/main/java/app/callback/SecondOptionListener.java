/*
 * Applies the unit picked from the units bottom sheet: it stores the index, shows the label,
 * recalculates and closes the sheet.
 */
package app.callback;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import cn.sollelor.bigdays.ui.activity.ToolDateCalculateActivity;

public final class SecondOptionListener implements QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
    public final ToolDateCalculateActivity activity;

    public SecondOptionListener(ToolDateCalculateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(QMUIBottomSheet sheet, View itemView, int which, String tag) {
        // In picker mode 2 the sheet lists only units 0 and 1, so which stays below 2 there.
        activity.unitIndex = which;
        activity.unitText.setText(activity.units[which]);
        ToolDateCalculateActivity.recalculate(activity);
        sheet.dismiss();
    }
}
