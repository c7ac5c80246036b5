/*
 * Drives MoodEditActivity and MoodCalendarFragment on the mood table. The tests save a new mood
 * and find it in the calendar grid, chart and day view, delete a never-uploaded and an uploaded
 * mood, and move a mood to another day and then delete it. click presses the first view showing a
 * text, edit opens the editor for a day in add or modify mode, and pickDay chooses a day through
 * the lunar date picker.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import app.datepicker.LunarDatePickerDialogTest;
import app.daydb.EventStore;
import app.ui.adapter.IconGridAdapter;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.MoodEditActivity;
import cn.sollelor.bigdays.ui.view.PickerView;
import util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class MoodDiaryTest {
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the given text, ignoring case. The first match is
        // clicked, and the idle runs what the click posts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MoodEditActivity edit(String model, Calendar day, int mood) {
        // Months go in counting from 0, as Calendar gives them. Mood 0 means none chosen, and the
        // note starts empty.
        Intent intent = new Intent().putExtra("model", model).putExtra("date_year", day.get(Calendar.YEAR))
                .putExtra("date_month", day.get(Calendar.MONTH)).putExtra("date_day", day.get(Calendar.DAY_OF_MONTH))
                .putExtra("mood", mood).putExtra("note", "");
        return Robolectric.buildActivity(MoodEditActivity.class, intent).setup().get();
    }

    @Test
    public void savedMoodShowsInGridChartAndDayView() {
        Calendar today = Calendar.getInstance();
        MoodEditActivity edit = edit("add", today, 0);
        View root = edit.getWindow().getDecorView();
        click(root, "保存");
        assertTrue("no mood chosen is refused", !edit.isFinishing());
        ((View) ((Map) edit.moodViews.get(1)).get("view")).performClick();
        edit.noteInput.setText("晴");
        // The count shows the characters typed against a limit of 120.
        assertEquals("1/120", edit.wordCountText.getText().toString());
        click(root, "保存");
        assertTrue(edit.isFinishing());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MoodCalendarFragment tab = new MoodCalendarFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Grid cells start on Sunday, and DAY_OF_WEEK is 1 for Sunday. A month starting on
        // Wednesday (4) puts day 1 in cell 4 - 2 + 1 = 3, and day d in cell d + 2.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 2 + today.get(Calendar.DAY_OF_MONTH);
        assertEquals(2, ((IconGridAdapter.Item) tab.gridAdapter.getItem(cell)).icon);
        assertEquals(1, tab.moodChart.count2);
        // The tab opens on today, so its selected cell is today's.
        assertEquals(cell, tab.selectedDay);
        assertEquals(DateUtil.getMoodText(host, 2), tab.detailStatus.getText().toString());
        assertEquals("晴", tab.noteView.getText().toString());
    }

    @Test
    public void deleteRemovesLocalMoodAndFlagsUploadedOne() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5);
        Calendar uploaded = (Calendar) day.clone();
        uploaded.add(Calendar.DAY_OF_MONTH, 1);
        EventStore store = new EventStore(RuntimeEnvironment.getApplication(), 1);
        // Row mood_id -1 has never been uploaded and row 7 has, so the two deletes take different
        // paths.
        store.dbHelper.getWritableDatabase().execSQL("INSERT INTO mood (mood_id, mood_date, mood_date_year, mood_date_month,"
                + " mood_date_day, mood_state, mood_note) VALUES (-1, 20240305, 2024, 2, 5, 3, ''), (7, 20240306, 2024, 2, 6, 3, '')");
        for (Calendar c : new Calendar[]{day, uploaded}) {
            MoodEditActivity edit = edit("modify", c, 3);
            click(edit.getWindow().getDecorView(), "删除");
            // Confirms the delete in the dialog it opens.
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.sure));
            assertTrue(edit.isFinishing());
        }
        Cursor rows = store.dbHelper.getReadableDatabase().rawQuery("SELECT mood_date, mood_delete, mood_sync_state FROM mood", null);
        // The local-only row is gone, while the uploaded row stays with mood_delete 1 and sync
        // state 1.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(20240306, rows.getInt(0));
        assertEquals(1, rows.getInt(1));
        assertEquals(1, rows.getInt(2));
        rows.close();
    }

    private static void pickDay(MoodEditActivity edit, int day) {
        // Opens the date picker, and settle lets it show before the latest dialog is taken.
        edit.onClickDate(null);
        LunarDatePickerDialogTest.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Day positions count from 0, so day 6 is position 5.
        LunarDatePickerDialogTest.turn((PickerView) picker.findViewById(R.id.picker_day), day - 1);
        picker.findViewById(R.id.picker_confirm).performClick();
    }

    @Test
    public void modifiedMoodMovesToThePickedDateAndIsDeletedFromThere() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5);
        EventStore store = new EventStore(RuntimeEnvironment.getApplication(), 1);
        store.dbHelper.getWritableDatabase().execSQL("INSERT INTO mood (mood_id, mood_date, mood_date_year, mood_date_month,"
                + " mood_date_day, mood_state, mood_note) VALUES (7, 20240305, 2024, 2, 5, 3, '')");
        MoodEditActivity edit = edit("modify", day, 3);
        // Saving after picking the 6th moves the stored row to that day instead of adding a second
        // row.
        pickDay(edit, 6);
        click(edit.getWindow().getDecorView(), "保存");
        Cursor rows = store.dbHelper.getReadableDatabase().rawQuery("SELECT mood_date, mood_date_day FROM mood", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(20240306, rows.getInt(0));
        assertEquals(6, rows.getInt(1));
        rows.close();

        // Also moves the shared Calendar to the 6th for the second edit.
        day.set(Calendar.DAY_OF_MONTH, 6);
        edit = edit("modify", day, 3);
        // Picks the 9th but then deletes, so the delete acts on the day the row is stored under:
        // the 6th is flagged and nothing moves.
        pickDay(edit, 9);
        click(edit.getWindow().getDecorView(), "删除");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.sure));
        assertTrue(edit.isFinishing());
        rows = store.dbHelper.getReadableDatabase().rawQuery("SELECT mood_date, mood_delete FROM mood", null);
        rows.moveToFirst();
        assertEquals(20240306, rows.getInt(0));
        assertEquals(1, rows.getInt(1));
        rows.close();
    }
}
