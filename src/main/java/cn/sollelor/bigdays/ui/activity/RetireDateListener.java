package cn.sollelor.bigdays.ui.activity;

import dialog.ActionSheet;

/**
 * Applies the chosen retirement rule. The position indexes retireRules and is stored as
 * selectedType, then the info is recalculated before the sheet closes.
 */
public final class RetireDateListener implements ActionSheet.ActionSheetBuilder.ActionSheetItemListener {
    public final ToolDateRetireActivity activity;

    public RetireDateListener(ToolDateRetireActivity activity) { this.activity = activity; }

    @Override
    public void onItemSelected(ActionSheet dialog, int position) {
        ToolDateRetireActivity activity = this.activity;
        activity.selectedType = position;
        activity.inputDateText.setText(activity.retireRules[position].name);
        ToolDateRetireActivity.updateRetireInfo(activity);
        dialog.dismiss();
    }
}
