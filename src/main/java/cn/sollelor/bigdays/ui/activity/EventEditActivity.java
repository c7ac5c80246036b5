/*
 * Lets the user create a recurring event or edit an existing one. When the intent carries a
 * "clientId" extra, the stored event is loaded and its name, date, date type, category, home flag
 * and repeat settings are pre-filled; otherwise the screen starts from today with the category
 * given in the intent. The date, category and repeat pickers write their choices back into this
 * activity's fields. Confirm and delete turn those fields into SQL on the event table. After any
 * write it restarts the event upload, flags the touched categories through applyChanges, sets
 * RESULT_OK and finishes.
 */
package cn.sollelor.bigdays.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.daydb.DayStore;
import app.daydb.EventStore;
import app.datepicker.ConfirmClickListener;
import app.datepicker.LunarDatePickerDialog;
import app.datepicker.RepeatPickerDialog;
import app.sync.EventSync;

import lunar.LunarCalendar;

import cn.sollelor.bigdays.R;

import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import util.AppInfo;
import widget.TitleBar;

import event.model.EventRegistry;
import event.model.EventSettings;
import event.model.RecurringEvent;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import util.DateUtil;

public class EventEditActivity extends AppCompatActivity {

    public TitleBar titleBar;
    public Calendar date;
    public String category;
    /**
     * Category the loaded event had on arrival; it stays null for a new event, so applyChanges
     * then marks only the current category.
     */
    public String previousCategory;
    /**
     * Home flag as loaded, kept so that turning the switch off still makes applyChanges request a
     * home reload.
     */
    public boolean originalAtHome = false;
    /**
     * dateType 1 is shown as a Gregorian date and any other value as lunar text. cycleType 0 or
     * cycle 0 means no repeat; otherwise cycle must lie in 1..99 and cycleType in 1..4 for the
     * label lookups in onCreate.
     */
    public int dateType = 1, cycleType = 0, cycle = 0;
    public DayStore categoryDb;
    public EventStore eventDb;
    /**
     * Stays null while creating; its null test picks insert or update in onClickConfirm, and
     * onClickDelete dereferences it.
     */
    public RecurringEvent event;
    public TextView categoryView, cycleView, dateView;
    public QMUIButton btn_delete;
    public EditText name;
    public EventSync eventSync;
    public SwitchCompat switch_home;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_edit);
        titleBar = new TitleBar(this, getString(R.string.progress_loading));
        categoryDb = new DayStore(this, 0);
        eventDb = new EventStore(this, 0);
        date = Calendar.getInstance();
        name = findViewById(R.id.name);
        dateView = findViewById(R.id.date);
        categoryView = findViewById(R.id.category);
        cycleView = findViewById(R.id.cycle);
        switch_home = findViewById(R.id.switch_home);
        btn_delete = findViewById(R.id.btn_delete);

        Intent intent = getIntent();
        // This may be null or name an unknown category; the lookup below then falls back to the
        // first category.
        category = intent.getStringExtra("category");
        if (intent.hasExtra("clientId")) {
            // The result is used right away, so the clientId must match a stored event.
            event = eventDb.getEventByClientId(intent.getStringExtra("clientId"));
            titleBar.setTitle(getString(R.string.activity_title_edit_event));
            name.setText(event.name);
            name.setSelection(event.name.length());
            dateType = event.dateType;
            date = event.getStartDate();
            category = event.category;
            switch_home.setChecked(event.atHome);
            cycle = event.interval;
            cycleType = event.repeatMode;
            // The delete button is shown only for an existing event, which keeps onClickDelete
            // from running while event is null.
            btn_delete.setVisibility(View.VISIBLE);
            previousCategory = category;
            originalAtHome = event.atHome;
        }

        if (dateType == 1)
            dateView.setText(DateUtil.format(date.getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(this, date));
        else
            dateView.setText(LunarCalendar.getLunarText(date));
        // If the category is missing, the first stored category is shown and category is
        // overwritten, so a later save writes a valid id; at least one category must exist.
        EventSettings shownCategory = categoryDb.getCategoryByClientId(category);
        if (shownCategory == null) {
            shownCategory = categoryDb.getFirstCategory();
            category = shownCategory.clientId;
        }
        categoryView.setText(shownCategory.name);
        // Example: cycle 3 with cycleType 2 builds cycleNames.get(3) + cycleTypeNames.get(2),
        // giving "每3周".
        if (cycleType == 0 || cycle == 0)
            cycleView.setText(getString(R.string.text_repeat_none));
        else {
            // Index 0 means "no repeat"; the others read "every N" and the cycle unit
            ArrayList<String> cycleNames = new ArrayList<>();
            cycleNames.add(getString(R.string.text_repeat_none));
            for (int i = 1; i <= 99; i++) {
                cycleNames.add("每" + i);
            }
            ArrayList<String> cycleTypeNames = new ArrayList<>();
            cycleTypeNames.add(getString(R.string.text_repeat_none));
            cycleTypeNames.add("天");
            cycleTypeNames.add("周");
            cycleTypeNames.add("月");
            cycleTypeNames.add("年");
            cycleView.setText(cycleNames.get(cycle) + cycleTypeNames.get(cycleType));
        }
        // Used here only to restart the upload after a delete or save.
        eventSync = new EventSync(this, null);
    }

    public void onClickDate(View v) {
        LunarDatePickerDialog datePicker = new LunarDatePickerDialog(this, date, dateType, true);
        datePicker.show();
        // The picker hands back a new Calendar, which replaces the field, and its own description
        // text is shown unchanged.
        datePicker.setOnConfirmListener(((type, description, date) -> {
            this.date = date;
            dateType = type;
            dateView.setText(description);
        }));
    }

    public void onClickCategory(View v) {
        List<EventSettings> categories = categoryDb.getCategories();
        // Stays 0 when the current category is not in the list, so the first entry is checked.
        int checkPos = 0;
        for (int i = 0; i < categories.size(); i++) {
            EventSettings entry = categories.get(i);
            if (entry.clientId.equals(category)) {
                checkPos = i;
                break;
            }
        }
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder.setTitle(getString(R.string.text_select_category));
        builder.setGravityCenter(false);
        builder.setSkinManager(QMUISkinManager.defaultInstance(this));
        builder.setNeedRightMark(true);
        // position indexes categories directly, because the items are added in the same list order
        // below.
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            EventSettings picked = categories.get(position);
            category = picked.clientId;
            categoryView.setText(picked.name);
            dialog.dismiss();
        });
        builder.setCheckedIndex(checkPos);
        for (EventSettings entry : categories)
            builder.addItem(entry.name);
        builder.build().show();
    }

    public void onClickCycle(View v) {
        RepeatPickerDialog dialog = new RepeatPickerDialog(this, cycle, cycleType);
        dialog.show();
        // The lambda parameter cycle shadows the field, hence the explicit
        // EventEditActivity.this.cycle when storing it.
        RepeatPickerDialog.OnPickListener listener = (type, description, cycle) -> {
            cycleType = type;
            cycleView.setText(description);
            EventEditActivity.this.cycle = cycle;
        };
        dialog.bindClickListener(R.id.confirm,
                new ConfirmClickListener(dialog, listener));
    }

    public void onClickDelete(View v) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage(getString(R.string.dialog_title_delete_event));
        // Cancel just closes the dialog and leaves the event untouched.
        builder.addAction(0, getString(R.string.text_cancel), QMUIDialogAction.ACTION_PROP_NEUTRAL, new DismissDialogListener());
        builder.addAction(0, getString(R.string.text_delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
            String clientId = event.clientId;
            SQLiteDatabase db = eventDb.dbHelper.getWritableDatabase();
            // serverId is read from the stored row rather than from event, so an id the server
            // assigned after this screen opened is still seen.
            long serverId = eventDb.getEventByClientId(clientId).eventId;
            Object[] args;
            String sql;
            // Events that never reached the server are removed, the others are marked for a synced delete
            if (serverId == -1L) {
                args = new Object[]{clientId};
                sql = "DELETE FROM event WHERE event_client_id = ?";
            } else {
                args = new Object[]{1, 1, clientId};
                sql = "UPDATE event SET event_delete = ?, event_sync_state = ? WHERE event_client_id = ?";
            }
            db.execSQL(sql, args);
            dialog.dismiss();
            // The upload is restarted only after the row has changed, so the sync reads the new
            // delete or removal.
            eventSync.restartUpload();
            // The result and registry flags must be set before finish() returns control to the
            // caller.
            applyChanges();
            finish();
        });
        builder.show();
    }

    public void onClickConfirm(View v) {
        String eventName = name.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected too and nothing is
        // saved.
        if (eventName.length() == 0) {
            Toast.makeText(this, getText(R.string.dialog_message_name_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The time of day is cleared so event_date holds the start of the chosen day in the device
        // time zone, e.g. 15:42:07.123 becomes 00:00:00.000.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        if (event == null) {
            // The switch is stored as the integer 1 or 0.
            int atHome = switch_home.isChecked() ? 1 : 0;
            SQLiteOpenHelper helper = eventDb.dbHelper;
            SQLiteDatabase db = helper.getWritableDatabase();
            String clientId;
            int count;
            // Generate a client id that no stored event uses yet
            do {
                // Each pass draws a new 22-character id; the loop ends only when the query finds
                // no row with it.
                clientId = AppInfo.randomString(22);
                Cursor cursor = helper.getReadableDatabase()
                        .rawQuery("SELECT * FROM event WHERE event_client_id = ?", new String[]{clientId});
                count = cursor.getCount();
                cursor.close();
            } while (count != 0);
            // The values array must follow the column order listed in the statement.
            db.execSQL("INSERT INTO event (event_client_id, event_name, event_category, event_date_type, event_date, event_cycle_type, event_cycle, event_at_home) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{clientId, eventName, category, dateType, date.getTimeInMillis(), cycleType,
                            cycle, atHome});
        } else {
            // The loaded event is updated in memory first, and the UPDATE below reads its fields
            // back.
            event.name = eventName;
            event.category = category;
            event.dateType = dateType;
            // A fresh Calendar is used, so event.startDate never shares an instance with the date
            // field.
            event.startDate = Calendar.getInstance();
            event.startDate.setTimeInMillis(date.getTimeInMillis());
            event.atHome = switch_home.isChecked();
            event.repeatMode = cycleType;
            event.interval = cycle;
            // The row is matched by _id (event.id), not by client id, and event_sync_state is set
            // to 1 as on the delete path.
            eventDb.dbHelper.getWritableDatabase()
                    .execSQL("UPDATE event SET event_name = ?, event_category = ?, event_date_type = ?, event_date = ?, event_cycle_type = ?, event_cycle = ?, event_at_home = ?, event_sync_state = ? WHERE _id = ?",
                            new Object[]{event.name, event.category, event.dateType, event.getStartDate().getTimeInMillis(),
                                    event.repeatMode, event.interval, event.atHome ? 1 : 0, 1, event.id});
        }
        eventSync.restartUpload();
        applyChanges();
        finish();
    }

    public final void applyChanges() {
        // Example: an event that was on the home screen and has its switch turned off gives false
        // || true, so the home list still reloads.
        EventRegistry.reloadHome = originalAtHome || switch_home.isChecked();
        EventRegistry.markChanged(category);
        // When an edit moved the event to another category, both the old and the new category are
        // marked; a new event has no previous category.
        if (previousCategory != null && !previousCategory.isEmpty()) {
            EventRegistry.markChanged(previousCategory);
        }
        setResult(RESULT_OK);
    }

}
