/*
 * Reads and writes event rows as RecurringEvent objects and mood rows as key/value maps, using its
 * own DayDbHelper and the column constants defined there. Events are keyed by their client id:
 * saveEvent calls getEventByClientId to find an undeleted row and then inserts or updates, and
 * updateEventId and updateEventBackground change single columns afterwards. Moods are keyed by
 * day: saveMood builds a calendar from the item's year, month and day, asks getMoodByDate whether
 * an undeleted row exists, then inserts or updates. The row-to-object mapping is written out in
 * both getEventByClientId and getEvents, so a new column has to be added to each.
 */
package app.daydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import event.model.MoodItem;
import event.model.RecurringEvent;
import util.DateUtil;

/**
 * Event and mood operations on {@link DayDbHelper}.
 */
public final class EventStore {
    public final DayDbHelper dbHelper;

    public EventStore(Context context, int mode) {
        dbHelper = new DayDbHelper(context);
    }

    /**
     * A null or empty id returns null without a query; deleted rows are excluded and only the
     * first match is mapped.
     */
    public RecurringEvent getEventByClientId(String eventClientId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        RecurringEvent event = null;
        if(eventClientId != null && !eventClientId.isEmpty()) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + DayDbHelper.TABLE_EVENT + " WHERE " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CLIENT_ID + " = ? AND " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE + " = 0", new String[]{eventClientId});
            if (cursor.moveToNext()) {
                event = new RecurringEvent();

                event.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                event.eventId = cursor.getLong(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ID));
                event.clientId = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CLIENT_ID));
                event.name = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_NAME));
                event.category = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CATEGORY));
                event.dateType = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE_TYPE));

                // event_date holds epoch milliseconds, and the Calendar is built in the device's
                // default time zone, so the same stored value can fall on another calendar day in
                // a different zone.
                long eventDate = cursor.getLong(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE));
                event.startDate = Calendar.getInstance();
                event.startDate.setTimeInMillis(eventDate);

                event.repeatMode = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE_TYPE));
                event.interval = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE));
                cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ORDER)); // not used
                // at-home is true for any non-zero value, whereas deleted is true only for exactly
                // 1.
                event.atHome = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_AT_HOME)) != 0;
                event.textColor = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_TEXT_COLOR));
                // The value goes through setImageUrl here, while saveEvent writes the imageUrl
                // field directly.
                event.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_BG)));
                event.deleted = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE)) == 1;
                cursor.getLong(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_SYNC_STATE)); // not used
            }
            cursor.close();
        }

        return event;
    }

    /**
     * Allows to retrieve: one category's the event, the home's event, or the all's event.
     *
     * @param retrieveType the retrieve's method type, 0: The Category's event, 1: Home, 2: All.
     * @param parameter Category client id
     * @return the events
     */
    public ArrayList<RecurringEvent> getEvents(int retrieveType, String parameter) {
        // Each branch excludes deleted rows and sorts by event_order ascending. SQLite puts NULL
        // first in ascending order, so rows that were never given an order, such as the seeded
        // ones and every row saveEvent inserts, come before ordered rows, with no set order among
        // themselves.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<RecurringEvent> events = new ArrayList<RecurringEvent>();
        String sql = null;
        String[] selectArgs = null;

        // All the events sort by [event_order] order.
        if(retrieveType == 2) {
            sql = "SELECT * FROM " + DayDbHelper.TABLE_EVENT + " WHERE " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE + " = 0 ORDER BY " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ORDER + " ASC";
        }
        // Home(Prominent) events sort by [event_order] order.
        else if(retrieveType == 1) {
            sql = "SELECT * FROM " + DayDbHelper.TABLE_EVENT + " WHERE " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE + " = 0 AND " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_AT_HOME + " = 1 ORDER BY " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ORDER + " ASC";
        }
        // Current category events sort by [event_order] order.
        else if(retrieveType == 0) {
            // The parameter is bound as text, and the concatenation turns a null parameter into
            // the text null, which is then compared like any other category client id.
            selectArgs = new String[]{parameter + ""};
            sql = "SELECT * FROM " + DayDbHelper.TABLE_EVENT + " WHERE " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE + " = 0 AND " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CATEGORY + " = ? ORDER BY " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ORDER + " ASC";
        } else {
            // An unknown retrieveType returns null, while a valid type with no matching rows
            // returns an empty list.
            return null;
        }

        // selectArgs stays null for types 1 and 2, whose SQL has no placeholders.
        Cursor cursor = db.rawQuery(sql, selectArgs);
        while (cursor.moveToNext()) {
            RecurringEvent event = new RecurringEvent();

            event.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            event.eventId = cursor.getLong(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ID));
            event.clientId = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CLIENT_ID));
            event.name = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_NAME));
            event.category = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CATEGORY));
            event.dateType = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE_TYPE));

            long eventDate = cursor.getLong(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE));
            event.startDate = Calendar.getInstance();
            event.startDate.setTimeInMillis(eventDate);

            event.repeatMode = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE_TYPE));
            event.interval = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE));
            cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ORDER)); // not used
            event.atHome = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_AT_HOME)) != 0;
            event.textColor = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_TEXT_COLOR));
            event.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_BG)));
            event.deleted = cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE)) == 1;
            cursor.getLong(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_EVENT_COLUMN_EVENT_SYNC_STATE)); // not used

            events.add(event);
        }
        cursor.close();

        return events;
    }

    /**
     * Saves a new event, or update the old event.
     *
     */
    public void saveEvent(RecurringEvent event) {
        // The lookup skips deleted rows, so saving with a client id whose only row is deleted
        // inserts a new row beside it. Both branches set sync state 0, and the start date is
        // stored as epoch milliseconds from getStartDate.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        RecurringEvent stored = getEventByClientId(event.clientId);

        if (stored == null) {
            // event_order is not written, so new rows keep NULL there. _id comes from
            // AUTOINCREMENT, and event_id takes the object's value, not the column default of -1.
            db.execSQL("INSERT INTO " + DayDbHelper.TABLE_EVENT + " (" + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CLIENT_ID + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ID + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_NAME + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CATEGORY + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE_TYPE + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE_TYPE + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_AT_HOME + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_TEXT_COLOR + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_BG + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE + ", " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_SYNC_STATE + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{event.clientId, event.eventId, event.name, event.category, event.dateType, event.getStartDate().getTimeInMillis(), event.repeatMode, event.interval, event.atHome ? 1 : 0, event.textColor, event.imageUrl, event.deleted ? 1 : 0, 0});
        } else {
            // The WHERE clause matches the client id alone, so every row with that id is
            // rewritten, deleted ones included; event_order is left untouched.
            db.execSQL("UPDATE " + DayDbHelper.TABLE_EVENT + " SET " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ID + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_NAME + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CATEGORY + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE_TYPE + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DATE + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE_TYPE + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CYCLE + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_AT_HOME + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_TEXT_COLOR + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_BG + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_DELETE + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_SYNC_STATE + " = ? WHERE " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CLIENT_ID + " = ?",
                    new Object[]{event.eventId, event.name, event.category, event.dateType, event.getStartDate().getTimeInMillis(), event.repeatMode, event.interval, event.atHome ? 1 : 0, event.textColor, event.imageUrl, event.deleted ? 1 : 0, 0, event.clientId});
        }
    }

    /**
     * Stores the new event_id on all rows with the client id and writes sync state 0, as saveEvent
     * does; nothing happens if no row matches.
     */
    public void updateEventId(long eventId, String eventClientId) {
        dbHelper.getWritableDatabase().execSQL(
                "UPDATE " + DayDbHelper.TABLE_EVENT +
                        " SET " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_ID + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_SYNC_STATE + " = ?" +
                        " WHERE " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_CLIENT_ID + " = ?",
                new Object[]{eventId, 0, eventClientId});
    }

    /**
     * 根据事件表Id更新事件背景图，并标记为未同步
     *
     * @param eventId 事件表Id
     * @param imageUrl 背景图地址
     */
    public void updateEventBackground(long eventId, String imageUrl) {
        // Matches by _id rather than by client id, and writes sync state 1, which is also the
        // column default, whereas saveEvent and updateEventId write 0.
        dbHelper.getWritableDatabase().execSQL(
                "UPDATE " + DayDbHelper.TABLE_EVENT +
                        " SET " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_BG + " = ?, " + DayDbHelper.TABLE_EVENT_COLUMN_EVENT_SYNC_STATE + " = ?" +
                        " WHERE _id = ?",
                new Object[]{imageUrl, 1, eventId});
    }

    /**
     * Saves or update the mood information with the [moodItem].
     *
     */
    public void saveMood(MoodItem moodItem) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Only the day matters for the lookup, so hour, minute and second are zeroed.
        Calendar cal = Calendar.getInstance();
        // Calendar.set takes the month as a zero-based field, and moodItem.month is passed through
        // unchanged, so it has to follow that convention for the lookup to land on the intended
        // day.
        cal.set(moodItem.year, moodItem.month, moodItem.day, 0, 0, 0);

        // The lookup only finds undeleted rows, so saving for a day whose only row is deleted
        // inserts another row for that date.
        HashMap<String, Object> moodData = getMoodByDate(cal);

        if (moodData == null) {
            // mood_date receives moodItem.date as given, and getMoodByDate later compares it with
            // a yyyyMMdd number, so date has to hold that form for the saved row to be found
            // again.
            db.execSQL("INSERT INTO " + DayDbHelper.TABLE_MOOD + " (" + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_ID + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_DATE + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_YEAR + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_MONTH + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_DAY + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_STATE + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_NOTE + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_DELETE + ", " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_SYNC_STATE + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{moodItem.moodId, moodItem.date, moodItem.year, moodItem.month, moodItem.day, moodItem.state, moodItem.note, moodItem.deleted ? 1 : 0, 0});
        } else {
            // Matches on moodItem.date instead of the year, month and day used for the lookup,
            // with no delete filter, so all rows with that date value are updated; the year, month
            // and day columns keep their old values.
            db.execSQL("UPDATE " + DayDbHelper.TABLE_MOOD + " SET " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_ID + " = ?, " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_STATE + " = ?, " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_NOTE + " = ?, " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_DELETE + " = ?, " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_SYNC_STATE + " = ? WHERE " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_DATE + " = ?",
                    new Object[]{moodItem.moodId, moodItem.state, moodItem.note, moodItem.deleted ? 1 : 0, 0, moodItem.date});
        }
    }

    /**
     * id is the row's _id; sets mood_id on that row and writes sync state 0.
     */
    public void updateMoodId(long id, long moodId) {
        dbHelper.getWritableDatabase().execSQL(
                "UPDATE " + DayDbHelper.TABLE_MOOD +
                        " SET " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_ID + " = ?, " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_SYNC_STATE + " = ?" +
                        " WHERE _id = ?",
                new Object[]{moodId, 0, id});
    }

    /**
     * Returns the mood information by the specified date [calendar].
     *
     * @param calendar the date.
     * @return the mood data.
     */
    public HashMap<String, Object> getMoodByDate(Calendar calendar) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        HashMap<String, Object> moodData = null;
        // The date is formatted as yyyyMMdd and concatenated without quotes, so SQLite reads it as
        // an integer literal and compares it against the INTEGER mood_date column; the calendar's
        // time of day plays no part.
        String sql = "SELECT * FROM " + DayDbHelper.TABLE_MOOD + " WHERE " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_DELETE + " = 0 AND " + DayDbHelper.TABLE_MOOD_COLUMN_MOOD_DATE + " = " + DateUtil.format(calendar.getTime(), "yyyyMMdd");
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first undeleted row is mapped. The map holds moodId and mood as Integer and
        // note as a String that may be null, and a day with no row returns null, not an empty map.
        if (cursor.moveToNext()) {
            moodData = new HashMap<String, Object>();
            moodData.put("moodId", cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_MOOD_COLUMN_MOOD_ID)));
            moodData.put("mood", cursor.getInt(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_MOOD_COLUMN_MOOD_STATE)));
            moodData.put("note", cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_MOOD_COLUMN_MOOD_NOTE)));
        }
        cursor.close();
        return moodData;
    }

}
