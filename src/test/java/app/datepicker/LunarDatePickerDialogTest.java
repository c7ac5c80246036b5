/*
 * Drives LunarDatePickerDialog under Robolectric. open shows the dialog on a fresh activity at a
 * start date in a given mode, turn moves a wheel the way a finger would, and settle lets the main
 * looper run posted work. The tests pick a lunar leap month and confirm it, and move a solar date
 * from a 31-day month into February. MoodDiaryTest reuses settle and turn.
 */
package app.datepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.view.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LunarDatePickerDialogTest {

    public static void settle() {
        // Advances the paused main looper by one second of fake time, so delayed snaps and
        // listeners run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Turns a wheel as a finger does: it scrolls, then the idle state snaps it and reports. */
    public static void turn(PickerView wheel, int position) {
        wheel.scrollToPosition(position);
        wheel.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        settle();
    }

    static LunarDatePickerDialog open(int year, int month, int day, int mode) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Calendar start = Calendar.getInstance();
        // set keeps the current time of day and changes only the date fields.
        start.set(year, month, day);
        LunarDatePickerDialog dialog = new LunarDatePickerDialog(activity, start, mode, true);
        dialog.show();
        settle();
        return dialog;
    }

    @Test
    public void lunarLeapMonthPickedAndConfirmed() {
        // 2023-01-22 is lunar 2023 正月初一; that lunar year has a leap second month.
        LunarDatePickerDialog dialog = open(2023, Calendar.JANUARY, 22, 2);
        // Twelve months plus the leap one. Position 2 is the leap month, right after 正月 and 二月.
        assertEquals(13, dialog.monthItems.size());
        assertEquals("闰二月", dialog.monthItems.get(2));
        Object[] picked = new Object[3];
        dialog.setOnConfirmListener((mode, text, date) -> {
            picked[0] = mode;
            picked[1] = text;
            picked[2] = date;
        });
        turn(dialog.monthPicker, 2);
        // Position 0 is the first day of the chosen month.
        turn(dialog.dayPicker, 0);
        dialog.findChildView(R.id.picker_confirm).performClick();

        assertEquals(2, picked[0]);
        assertEquals("癸卯年闰二月初一", picked[1]);
        Calendar date = (Calendar) picked[2];
        assertEquals(2023, date.get(Calendar.YEAR));
        // The confirmed Calendar holds the solar date of that lunar day, 22 March 2023.
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(22, date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void solarMonthChangeKeepsTheDayInsideTheMonth() {
        LunarDatePickerDialog dialog = open(2023, Calendar.JANUARY, 31, 1);
        // In solar mode the month wheel's position equals the Calendar month index, counted from
        // 0.
        turn(dialog.monthPicker, Calendar.FEBRUARY);
        assertEquals(Calendar.FEBRUARY, dialog.calendar.get(Calendar.MONTH));
        // February 2023 has no 31st, so the day is clamped to 28 and the day wheel shrinks to 28
        // entries.
        assertEquals(28, dialog.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(28, dialog.dayItems.size());
    }
}
