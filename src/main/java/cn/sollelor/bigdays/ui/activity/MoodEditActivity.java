/*
 * Edits one mood-diary entry from intent extras that give a mode ("add" or "modify"), a date, a
 * mood and a note. The screen shows five mood items, a date label and a note field with a
 * character counter. selectMood keeps at most one item highlighted by swapping its icon and label
 * colour. onClickDate replaces the working date, while entryDate keeps the date the entry was
 * opened with. Saving inserts or updates a row in the mood table keyed by its yyyyMMdd date,
 * deleting removes or flags that row, and both then call restartUpload and close the screen.
 */
package cn.sollelor.bigdays.ui.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollelor.bigdays.R;

import base.BaseActivity;
import app.daydb.EventStore;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import app.callback.MoodItemClickListener;
import app.datepicker.LunarDatePickerDialog;
import app.sync.MoodSync;
import util.DateUtil;
import widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MoodEditActivity extends BaseActivity {
    /**
     * Gives the writable database used by save and delete, and getMoodByDate, which delete uses to
     * choose between removing and flagging.
     */
    public EventStore database;
    /**
     * Created last in onCreate with a null second argument; restartUpload is called after every
     * save or delete.
     */
    public MoodSync moodSync;

    public EditText noteInput;
    public LinearLayout moodContainer;
    public TextView wordCountText, dateText;
    public LayoutInflater inflater;

    public Calendar date;
    /**
     * The date the entry was opened with; in modify mode its row is found by this date, even after
     * a new date is picked.
     */
    public Calendar entryDate;
    /**
     * Read from the "model" extra. onCreate compares it with "modify", and save compares it with
     * "add" and "modify", so any other value makes save write nothing but still call restartUpload
     * and finish.
     */
    public String mode;
    /**
     * 1 to 5 for a chosen mood and 0 for none; selectMood uses it to index moodViews as
     * selectedMood - 1.
     */
    public int selectedMood = 0;

    /**
     * One map per mood, in order 1 to 5, so index i holds mood i + 1. Each map has the inflated
     * view under "view" and the active and grey icon resource ids under "icon" and "iconGrey".
     */
    public final ArrayList moodViews = new ArrayList();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_edit);

        final TitleBar title = new TitleBar(this, getString(R.string.mood_diary));
        date = Calendar.getInstance();
        database = new EventStore(this, 1);

        moodContainer = findViewById(R.id.mood_container);
        inflater = getLayoutInflater();

        // Built in order 1 to 5 because selectMood finds a mood's item by position mood - 1.
        moodViews.add(createMoodView(1));
        moodViews.add(createMoodView(2));
        moodViews.add(createMoodView(3));
        moodViews.add(createMoodView(4));
        moodViews.add(createMoodView(5));

        for (int i = 0; i < moodViews.size(); ++i) {
            moodContainer.addView((View) ((Map) moodViews.get(i)).get("view"));
        }

        noteInput = findViewById(R.id.note_input);
        dateText = findViewById(R.id.date_text);

        final Intent intent = getIntent();
        mode = intent.getStringExtra("model");

        // Modify mode retitles the screen and shows the delete button; add mode leaves the button
        // as the layout sets it.
        if (mode.equals("modify")) {
            title.setTitle(getString(R.string.modify_diary));
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }

        // Missing date extras fall back to year 1900, month 0 and day 1. The month is the
        // zero-based Calendar month, the same value stored in mood_date_month.
        final int year = intent.getIntExtra("date_year", 1900);
        final int month = intent.getIntExtra("date_month", 0);
        final int day = intent.getIntExtra("date_day", 1);

        // Calendar.set keeps the current time of day; only the date part is formatted or stored.
        date.set(year, month, day);
        // A separate copy, so the key used to find the row in modify mode stays fixed whatever is
        // later assigned to date.
        entryDate = (Calendar) date.clone();
        // selectedMood is still 0 here, so selectMood only highlights. An absent mood extra gives
        // 0, and nothing is highlighted.
        selectMood(intent.getIntExtra("mood", 0));
        dateText.setText(DateUtil.format(date.getTime(), "yyyy-MM-dd"));

        wordCountText = findViewById(R.id.word_count_text);
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final int length = editable.length();
                // Shows the current length against 120; for example, a 37-character note gives
                // "37/120".
                wordCountText.setText(length + "/120");
            }
        });
        // Set after the watcher is attached, so the counter is filled in for the loaded note. A
        // missing note extra leaves the field empty.
        noteInput.setText(intent.getStringExtra("note"));

        moodSync = new MoodSync(this, null);
    }

    /**
     * Inflates one mood item without attaching it (onCreate adds it to moodContainer). It shows
     * the grey icon and the label for the id, wires a click listener carrying the id, and returns
     * the map that is stored in moodViews.
     */
    public final HashMap createMoodView(final int id) {
        final View view = inflater.inflate(R.layout.mood_item, moodContainer, false);

        final ImageView icon = view.findViewById(R.id.mood_icon);
        final TextView label = view.findViewById(R.id.mood_text);

        icon.setImageResource(DateUtil.getMoodIconRes(id));
        label.setText(DateUtil.getMoodText(this, id));

        view.setOnClickListener(new MoodItemClickListener(this, id));

        HashMap element = new HashMap();
        element.put("view", view);
        element.put("icon", DateUtil.getMoodActiveIconResId(id));
        element.put("iconGrey", DateUtil.getMoodIconRes(id));

        return element;
    }

    /**
     * Moves the highlight: the previously selected item gets its grey icon and light grey label
     * back, then the new item gets its active icon and white label. Passing 0 only clears the
     * highlight. For example, selectMood(3) after mood 2 greys moodViews index 1 and lights index
     * 2.
     */
    public final void selectMood(final int mood) {
        if (selectedMood > 0) {
            Map element = (Map) moodViews.get(selectedMood - 1);
            View view = (View) element.get("view");

            ImageView icon = view.findViewById(R.id.mood_icon);
            TextView label = view.findViewById(R.id.mood_text);

            icon.setImageResource((int) element.get("iconGrey"));
            label.setTextColor(getColor(R.color.light_grey));
        }
        selectedMood = mood;

        if (mood > 0) {
            Map element = (Map) moodViews.get(mood - 1);
            View view = (View) element.get("view");

            ImageView icon = view.findViewById(R.id.mood_icon);
            TextView label = view.findViewById(R.id.mood_text);

            icon.setImageResource((int) element.get("icon"));
            label.setTextColor(getColor(R.color.white));
        }
    }

    public void onClickDate(View view) {
        // The picker opens on the current working date. The listener replaces date with the
        // returned solar Calendar rather than changing the old one in place.
        final LunarDatePickerDialog picker = new LunarDatePickerDialog(this, date, 1, false);
        picker.setOnConfirmListener(new LunarDatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int type, String lunar, Calendar solar) {
                // Adding saves the entry on this date; modifying moves the entry to it.
                date = solar;
                dateText.setText(DateUtil.format(date.getTime(), "yyyy-MM-dd"));
            }
        });
        picker.show();
    }

    public void onClickDeleteBottom(View view) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle(getString(R.string.delete_this_note_qm));
        builder.addAction(0, getString(R.string.cancel), QMUIDialogAction.ACTION_PROP_NEUTRAL, new DismissListener());
        builder.addAction(0, getString(R.string.sure), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                // The lookup and both statements are keyed by entryDate, not the shown date, so a
                // date picked in this session does not change which row is removed or flagged.
                SQLiteDatabase writableDatabase = database.dbHelper.getWritableDatabase();
                // The entry being edited decides between removing the row and flagging it.
                int moodId = (Integer) database.getMoodByDate(entryDate).get("moodId");
                // A moodId of -1 (never uploaded) removes the row; any other id keeps it with
                // mood_delete and mood_sync_state flagged, and restartUpload follows.
                if (moodId == -1) {
                    writableDatabase.execSQL("DELETE FROM mood WHERE mood_date = ?",
                            new Object[]{DateUtil.format(entryDate.getTime(), "yyyyMMdd")});
                } else {
                    writableDatabase.execSQL("UPDATE mood SET mood_delete = ?, mood_sync_state = ? WHERE mood_date = ?",
                            new Object[]{1, 1, DateUtil.format(entryDate.getTime(), "yyyyMMdd")});
                }
                // Runs after either branch, before the dialog and the screen close.
                moodSync.restartUpload();
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    public void onClickOkBottom(View view) {

        // A mood is required to save; the note may be empty.
        if (selectedMood == 0) {
            Toast.makeText(this, getText(R.string.please_choose_the_mood), Toast.LENGTH_SHORT).show();
            return;
        }

        // Add inserts with mood_id -1, the value delete treats as never uploaded. The date is
        // stored both as yyyyMMdd text and as year, zero-based month and day.
        if (mode.equals("add")) {
            database.dbHelper.getWritableDatabase().execSQL(
                    "INSERT INTO mood (mood_id, mood_date, mood_date_year, mood_date_month, mood_date_day, mood_state, mood_note) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{-1, DateUtil.format(date.getTime(), "yyyyMMdd"), date.get(Calendar.YEAR),
                            date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), selectedMood,
                            noteInput.getText().toString()});
        } else if (mode.equals("modify")) {
            // The row is matched by the date it was opened with, and takes the shown date along
            // with the edited fields and mood_sync_state 1.
            database.dbHelper.getWritableDatabase().execSQL(
                    "UPDATE mood SET mood_date = ?, mood_date_year = ?, mood_date_month = ?, mood_date_day = ?, mood_state = ?, mood_note = ?, mood_sync_state = ? WHERE mood_date = ?",
                    new Object[]{DateUtil.format(date.getTime(), "yyyyMMdd"), date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                            date.get(Calendar.DAY_OF_MONTH), selectedMood, noteInput.getText().toString(), 1,
                            DateUtil.format(entryDate.getTime(), "yyyyMMdd")});
        }

        // Runs in both modes, after the write has been issued.
        moodSync.restartUpload();

        finish();
    }
}
