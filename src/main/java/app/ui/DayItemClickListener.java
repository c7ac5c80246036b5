/*
 * Forwards a tap on a calendar grid cell to the owner's selectDay, using the cell's adapter
 * position, which includes any leading blank cells.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class DayItemClickListener implements AdapterView.OnItemClickListener {
    public final MoodCalendarFragment owner;

    public DayItemClickListener(MoodCalendarFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        this.owner.selectDay(position);
    }
}
