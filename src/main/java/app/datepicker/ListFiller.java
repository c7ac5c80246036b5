/*
 * Fills one column of the repeat picker and scrolls it to the stored selection. Column 0 gets the
 * "none" entry plus "每1" through "每99", 100 entries in all. Any other column gets "none" plus four
 * units. Index 0 in both columns means no repeat, so wheel positions equal the selectedNumber and
 * selectedUnit values.
 */
package app.datepicker;

import cn.sollelor.bigdays.R;

import java.util.ArrayList;

public final class ListFiller implements Runnable {
    public final int column;
    public final RepeatPickerDialog parent;

    public ListFiller(RepeatPickerDialog parent, int column) {
        this.column = column;
        this.parent = parent;
    }

    @Override
    public final void run() {
        switch (column) {
            case 0:
                ArrayList<String> numberItems = parent.numberItems;
                // The list is cleared first, so a second run does not duplicate entries.
                numberItems.clear();

                numberItems.add(parent.context.getString(R.string.repeat_none));
                for (int i = 1; i <= 99; i++) {
                    numberItems.add("每" + i);
                }
                parent.numberAdapter.notifyDataSetChanged();
                // The scroll happens after notify so the target index exists; for example,
                // selectedNumber 3 lands on "每3".
                parent.numberPicker.scrollToPosition(parent.selectedNumber);
                break;
            default:
                ArrayList<String> unitItems = parent.unitItems;
                unitItems.clear();

                unitItems.add(parent.context.getString(R.string.repeat_none));
                unitItems.add("天");
                unitItems.add("周");
                unitItems.add("月");
                unitItems.add("年");
                parent.unitAdapter.notifyDataSetChanged();
                parent.unitPicker.scrollToPosition(parent.selectedUnit);
                break;
        }
    }
}
