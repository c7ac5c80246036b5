/*
 * Handles the mood calendar's clicks, choosing the behaviour from the action code fixed at
 * construction. Codes 0 and 1 open the mood editor to add or modify an entry for the date stored
 * on the owner's detail view. Codes 2 and 3 step the shown month back or forward and redraw. Any
 * other code, such as 4 for the tools button, opens the white noise screen.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cn.sollelor.bigdays.ui.activity.MoodEditActivity;
import cn.sollelor.bigdays.ui.activity.WhiteNoiseActivity;

import java.util.Calendar;

public final class CalendarClickListener implements View.OnClickListener {
    public final MoodCalendarFragment owner;
    public final int action;

    public CalendarClickListener(MoodCalendarFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // Needs selectDay to have run first, because it stores the chosen day's Calendar
                // as this tag. The month extra is the zero-based Calendar.MONTH value.
                Calendar addDate = (Calendar)this.owner.detailDate.getTag();
                Intent intent = new Intent(this.owner.context, MoodEditActivity.class);
                intent.putExtra("model", "add");
                intent.putExtra("date_year", addDate.get(Calendar.YEAR));
                intent.putExtra("date_month", addDate.get(Calendar.MONTH));
                intent.putExtra("date_day", addDate.get(Calendar.DAY_OF_MONTH));
                this.owner.startActivity(intent);
                break;
            case 1:
                Calendar editDate = (Calendar)this.owner.detailDate.getTag();
                Intent editIntent = new Intent(this.owner.context, MoodEditActivity.class);
                editIntent.putExtra("model", "modify");
                editIntent.putExtra("date_year", editDate.get(Calendar.YEAR));
                editIntent.putExtra("date_month", editDate.get(Calendar.MONTH));
                editIntent.putExtra("date_day", editDate.get(Calendar.DAY_OF_MONTH));
                // The mood and note come from tags that selectDay sets when the chosen day has a
                // saved mood.
                editIntent.putExtra("mood", ((Integer)this.owner.moodIcon.getTag()).intValue());
                editIntent.putExtra("note", (String)this.owner.noteView.getTag());
                this.owner.startActivity(editIntent);
                break;
            case 2:
                Calendar previousMonth = this.owner.displayedMonth;
                // displayedMonth is changed in place, so the owner sees the new month at once.
                // Calendar.add clamps the day: 31 March minus one month gives the last day of
                // February, and only year and month are read later.
                previousMonth.add(Calendar.MONTH, -1);
                // Clearing the selection first hides the detail panel and leaves selectedDay at
                // -1, so refreshCalendar takes its today branch.
                this.owner.selectDay(-1);
                this.owner.refreshCalendar();
                break;
            case 3:
                Calendar nextMonth = this.owner.displayedMonth;
                nextMonth.add(Calendar.MONTH, 1);
                this.owner.selectDay(-1);
                this.owner.refreshCalendar();
                break;
            default:
                this.owner.startActivity(new Intent(this.owner.context, WhiteNoiseActivity.class));
                break;
        }
    }
}
