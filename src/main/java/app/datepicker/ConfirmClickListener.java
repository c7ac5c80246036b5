/*
 * Handles the confirm tap of the repeat picker. It reads both wheel positions back into the
 * dialog's selection fields, builds the label, and reports count, label and unit to the pick
 * callback. The dialog is then closed. With no callback, nothing is read or reported, but the
 * dialog is still dismissed.
 */
package app.datepicker;

import android.view.View;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.EventEditActivity;

public final class ConfirmClickListener implements View.OnClickListener {
    public final RepeatPickerDialog parent;
    public final RepeatPickerDialog.OnPickListener callback;

    public ConfirmClickListener(RepeatPickerDialog parent, RepeatPickerDialog.OnPickListener callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (callback != null) {
            // Both values are re-read from the wheels here, overwriting whatever the scroll
            // listeners last stored.
            parent.selectedNumber = parent.numberPicker.getCurrentPosition();
            parent.selectedUnit = parent.unitPicker.getCurrentPosition();

            String noneText = parent.context.getString(R.string.repeat_none);
            // The label is the "none" string unless both indexes are non-zero. For example, number
            // 3 and unit 2 give "每3" + "周" = "每3周".
            String resultText = parent.selectedNumber > 0 && parent.selectedUnit > 0 ?
                    parent.numberItems.get(parent.selectedNumber) + parent.unitItems.get(parent.selectedUnit) : noneText;

            int cycle = parent.selectedNumber, cycleType = parent.selectedUnit;
            // 回写到编辑页面
            // Here cycle is the count and cycleType the unit; the listener takes the unit first.
            callback.onPick(cycleType, resultText, cycle);
        }

        // Dismissal runs whether or not a callback was set.
        if (parent.dialog != null) {
            parent.dialog.dismiss();
        }
    }
}
