package app.callback;

import app.widget.ActionSheet;
import cn.sollelor.bigdays.ui.activity.ToolDateCalculateActivity;

public final class SecondOptionListener implements ActionSheet.ActionSheetBuilder.ActionSheetItemListener {
    public final ToolDateCalculateActivity activity;

    public SecondOptionListener(ToolDateCalculateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(ActionSheet sheet, int which) {
        ToolDateCalculateActivity a = activity;
        // Units are added from index 0 in order, so which maps straight onto units, even when the
        // list stops after index 1.
        a.unitIndex = which;
        a.unitText.setText(a.units[which]);
        ToolDateCalculateActivity.recalculate(a);
        sheet.dismiss();
    }
}
