/*
 * Keeps the repeat picker's count and unit columns consistent as either wheel scrolls. A 0 (no
 * repeat) in one column forces 0 in the other. Moving one column off 0 pulls the other from 0 to
 * 1. For example, with the unit at 0, scrolling the number to 5 sets the unit to 1 (天) and scrolls
 * that wheel there.
 */
package app.datepicker;

import cn.sollelor.bigdays.ui.view.PickerView;

public final class PositionListener implements PickerView.OnPositionChangeListener {
    public final int column;
    public final RepeatPickerDialog parent;

    public PositionListener(RepeatPickerDialog parent, int column) {
        this.column = column;
        this.parent = parent;
    }

    @Override
    public final void onPositionChanged(int position) {
        switch (column) {
            case 0:
                parent.selectedNumber = position;
                if (position == 0 || parent.selectedUnit == 0) {
                    parent.selectedUnit = position == 0 ? 0 : 1;
                    parent.unitPicker.scrollToPosition(parent.selectedUnit);
                }
                break;
            default:
                parent.selectedUnit = position;
                if (position == 0 || parent.selectedNumber == 0) {
                    parent.selectedNumber = position == 0 ? 0 : 1;
                    parent.numberPicker.scrollToPosition(parent.selectedNumber);
                }
                break;
        }
    }
}
