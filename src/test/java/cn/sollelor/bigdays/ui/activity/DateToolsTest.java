/*
 * Drives the interval, calculation, conversion and retirement tools through the same controls a
 * user touches. A row click opens a picker dialog or bottom sheet, the wheels are scrolled and
 * confirmed, and the shown text is compared with the expected dates. Every step is followed by
 * settle, so animations and posted updates finish before the next dialog is looked up. Picker year
 * indices count from 1900, so 2024 - 1900 selects 2024.
 */
package cn.sollelor.bigdays.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.view.PickerView;
import app.callback.SecondOptionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The date tools, each driven through its rows, pickers and sheets. */
@RunWith(RobolectricTestRunner.class)
public class DateToolsTest {

    static void settle() {
        // idleFor also runs tasks scheduled up to one second ahead, not only those already due;
        // anything scheduled later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Turns each wheel of the picker shown last to the given index, then confirms. */
    static void pick(int confirmId, int... positions) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Positions fill the year, month and day wheels in order. Two positions leave the day
        // wheel untouched, and more than three throw ArrayIndexOutOfBoundsException.
        int[] wheels = {R.id.picker_year, R.id.picker_month, R.id.picker_day};
        for (int i = 0; i < positions.length; i++) {
            PickerView wheel = dialog.findViewById(wheels[i]);
            wheel.scrollToPosition(positions[i]);
            // Scrolling alone selects nothing. Reporting the idle state makes the wheel take the
            // item now at its position, so this call must follow scrollToPosition.
            wheel.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            settle();
        }
        dialog.findViewById(confirmId).performClick();
        settle();
    }

    static void open(android.app.Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        settle();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void intervalCountsDaysWithAndWithoutTheEndDay() {
        ToolDateIntervalActivity activity = Robolectric.setupActivity(ToolDateIntervalActivity.class);
        open(activity, R.id.date_choose_layout1);
        pick(R.id.picker_confirm, 2024 - 1900, 0, 0);
        // With only the start date chosen, no interval is shown yet.
        assertEquals("", text(activity, R.id.interval_result_text));
        open(activity, R.id.date_choose_layout2);
        // From 2024-01-01 to 2024-03-01 is 31 days of January plus 29 of leap-year February,
        // giving 60 days. Including the end day gives 61.
        pick(R.id.picker_confirm, 2024 - 1900, 2, 0);
        assertEquals("2024-03-01 星期五", text(activity, R.id.end_date_text));
        assertEquals("60天", text(activity, R.id.interval_result_text));
        activity.findViewById(R.id.include_end_switch).performClick();
        assertEquals("61天", text(activity, R.id.interval_result_text));
    }

    @Test
    public void lunarBaseOffersDaysAndWeeksOnly() {
        ToolDateCalculateActivity activity = Robolectric.setupActivity(ToolDateCalculateActivity.class);
        // months chosen first: a lunar base then falls back to days
        open(activity, R.id.unit_layout);
        // The listener is called directly with the open sheet and option index 2, and null for the
        // other arguments.
        new SecondOptionListener(activity).onClick((QMUIBottomSheet) ShadowDialog.getLatestDialog(), null, 2, null);
        open(activity, R.id.start_date_layout);
        ((TabLayout) ShadowDialog.getLatestDialog().findViewById(R.id.picker_tab)).getTabAt(1).select();
        settle();
        pick(R.id.picker_confirm, 2024 - 1900, 0, 0);
        assertEquals("甲辰年正月初一", text(activity, R.id.start_date_text));
        assertEquals("天", text(activity, R.id.unit_text));

        open(activity, R.id.unit_layout);
        // Index 1 selects weeks. The lunar base converts to 2024-02-10, and adding 2 × 7 days
        // gives 2024-02-24, the fifteenth of the first lunar month.
        new SecondOptionListener(activity).onClick((QMUIBottomSheet) ShadowDialog.getLatestDialog(), null, 1, null);
        ((EditText) activity.findViewById(R.id.interval_amount_input)).setText("2");
        assertEquals("2024-02-24 星期六 甲辰年正月十五", text(activity, R.id.result_text));
    }

    @Test
    public void conversionShowsTheOtherCalendar() {
        ToolDateConversionActivity activity = Robolectric.setupActivity(ToolDateConversionActivity.class);
        open(activity, R.id.start_date_layout);
        // Month and day indices are zero-based, so 1 and 9 select 10 February 2024.
        pick(R.id.picker_confirm, 2024 - 1900, 1, 9);
        assertEquals("阳历: 2024-02-10 星期六", text(activity, R.id.start_date_text));
        assertEquals("农历: 甲辰年正月初一", text(activity, R.id.result_text));

        open(activity, R.id.start_date_layout);
        ((TabLayout) ShadowDialog.getLatestDialog().findViewById(R.id.picker_tab)).getTabAt(1).select();
        settle();
        // lunar 2023 has a leap second month, so 八月 is the ninth entry
        pick(R.id.picker_confirm, 2023 - 1900, 8, 14);
        assertEquals("农历: 癸卯年八月十五", text(activity, R.id.start_date_text));
        assertEquals("阳历: 2023-09-29 星期五", text(activity, R.id.result_text));
    }

    @Test
    public void retirementFollowsEachRule() {
        ToolDateRetireActivity activity = Robolectric.setupActivity(ToolDateRetireActivity.class);
        // {birth year, month index, rule, age, retirement month, delay}
        Object[][] cases = {
                {1970, 4, 0, "61岁5个月", "2031年10月", "17个月"},
                {1975, 2, 1, "56岁4个月", "2031年07月", "16个月"},
                {1985, 5, 2, "55岁", "2040年06月", "60个月"},
        };
        for (Object[] c : cases) {
            // All cases share one activity, so each case overwrites the birth date and rule set by
            // the one before.
            open(activity, R.id.yilai_layout);
            // The retirement picker has only year and month wheels, so the day wheel is not
            // touched.
            pick(R.id.confirm_button, (int) c[0] - 1900, (int) c[1]);
            open(activity, R.id.work_time_layout);
            new RetireDateListener(activity).onClick((QMUIBottomSheet) ShadowDialog.getLatestDialog(), null, (int) c[2], null);
            assertEquals(activity.retireRules[(int) c[2]].label, text(activity, R.id.retire_input_date_text));
            assertEquals(c[3], text(activity, R.id.retire_age_text));
            // The retirement month is the birth month plus the age, so May 1970 plus 61 years 5
            // months gives October 2031. The delays in the cases equal the age above 60, 55 and 50
            // years respectively.
            assertEquals(c[4], text(activity, R.id.retire_date_text));
            assertEquals(c[5], text(activity, R.id.delay_text));
        }
    }
}
