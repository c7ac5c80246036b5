package app.callback;

import app.widget.ActionSheet;
import cn.sollelor.bigdays.ui.activity.ToolDateCalculateActivity;

public final class FirstOptionListener implements ActionSheet.ActionSheetBuilder.ActionSheetItemListener {
    public final ToolDateCalculateActivity activity;

    public FirstOptionListener(ToolDateCalculateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(ActionSheet sheet, int which) {
        ToolDateCalculateActivity a = activity;
        // The sheet adds operations in array order, so which indexes them directly. The result is
        // recalculated before the sheet closes.
        a.operationIndex = which;
        a.operationText.setText(a.operations[which]);
        ToolDateCalculateActivity.recalculate(a);
        sheet.dismiss();
    }
}
