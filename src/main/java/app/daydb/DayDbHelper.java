/*
 * Defines the on-device SQLite schema of five tables (categories, events, moods, user key/values
 * and preference key/values) and seeds it when the database file is first created. The column-name
 * constants are package-visible so DayStore and EventStore can build their SQL from them.
 * getPreference and setPreference give a simple key/value store over the preference table.
 * onCreate runs the five create steps before it inserts three categories and three sample events
 * that point at those categories by client id, and each store builds its own helper over the same
 * days.db file.
 */
package app.daydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import cn.sollelor.bigdays.R;

import util.DateUtil;

/**
 * SQLite schema and preference helpers for the day database.
 */
public final class DayDbHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it is what makes the framework call onUpgrade on an
     * existing file, while onCreate only runs when days.db does not exist yet.
     */
    private static final int VERSION = 1;
    private static final String DB_NAME = "days.db";

    /**
     * Table names are concatenated straight into SQL text here and in both stores, so they have to
     * stay plain identifiers with no quoting needed.
     */
    static final String TABLE_CATEGORY = "category";
    static final String TABLE_EVENT = "event";
    static final String TABLE_MOOD = "mood";
    static final String TABLE_USER = "user";
    static final String TABLE_PREFERENCE = "preference";

    /**
     * Several queries in DayStore and EventStore spell column names as literals, for example
     * category_delete or _id, instead of using these constants, so renaming a column means
     * changing those strings as well.
     */
    static final String TABLE_CATEGORY_COLUMN_ID = "_id";
    static final String TABLE_CATEGORY_COLUMN_CATEGORY_CLIENT_ID = "category_client_id";
    static final String TABLE_CATEGORY_COLUMN_CATEGORY_NAME = "category_name";
    static final String TABLE_CATEGORY_COLUMN_CATEGORY_ICON = "category_icon";
    static final String TABLE_CATEGORY_COLUMN_CATEGORY_ORDER = "category_order";
    static final String TABLE_CATEGORY_COLUMN_CATEGORY_DELETE = "category_delete";
    static final String TABLE_CATEGORY_COLUMN_CATEGORY_SYNC_STATE = "category_sync_state";

    static final String TABLE_EVENT_COLUMN_ID = "_id";
    static final String TABLE_EVENT_COLUMN_EVENT_CLIENT_ID = "event_client_id";
    static final String TABLE_EVENT_COLUMN_EVENT_ID = "event_id";
    static final String TABLE_EVENT_COLUMN_EVENT_NAME = "event_name";
    static final String TABLE_EVENT_COLUMN_EVENT_CATEGORY = "event_category";
    static final String TABLE_EVENT_COLUMN_EVENT_DATE_TYPE = "event_date_type";
    static final String TABLE_EVENT_COLUMN_EVENT_DATE = "event_date";
    static final String TABLE_EVENT_COLUMN_EVENT_CYCLE_TYPE = "event_cycle_type";
    static final String TABLE_EVENT_COLUMN_EVENT_CYCLE = "event_cycle";
    static final String TABLE_EVENT_COLUMN_EVENT_ORDER = "event_order";
    static final String TABLE_EVENT_COLUMN_EVENT_AT_HOME = "event_at_home";
    static final String TABLE_EVENT_COLUMN_EVENT_TEXT_COLOR = "event_text_color";
    static final String TABLE_EVENT_COLUMN_EVENT_BG = "event_bg";
    static final String TABLE_EVENT_COLUMN_EVENT_DELETE = "event_delete";
    static final String TABLE_EVENT_COLUMN_EVENT_SYNC_STATE = "event_sync_state";

    static final String TABLE_MOOD_COLUMN_ID = "_id";
    static final String TABLE_MOOD_COLUMN_MOOD_ID = "mood_id";
    static final String TABLE_MOOD_COLUMN_MOOD_DATE = "mood_date";
    static final String TABLE_MOOD_COLUMN_MOOD_YEAR = "mood_date_year";
    static final String TABLE_MOOD_COLUMN_MOOD_MONTH = "mood_date_month";
    static final String TABLE_MOOD_COLUMN_MOOD_DAY = "mood_date_day";
    static final String TABLE_MOOD_COLUMN_MOOD_STATE = "mood_state";
    static final String TABLE_MOOD_COLUMN_MOOD_NOTE = "mood_note";
    static final String TABLE_MOOD_COLUMN_MOOD_DELETE = "mood_delete";
    static final String TABLE_MOOD_COLUMN_MOOD_SYNC_STATE = "mood_sync_state";

    static final String TABLE_USER_COLUMN_ID = "_id";
    static final String TABLE_USER_COLUMN_USER_KEY = "user_key";
    static final String TABLE_USER_COLUMN_USER_VALUE = "user_value";

    static final String TABLE_PREFERENCE_COLUMN_ID = "_id";
    static final String TABLE_PREFERENCE_COLUMN_PREFERENCE_KEY = "preference_key";
    static final String TABLE_PREFERENCE_COLUMN_PREFERENCE_VALUE = "preference_value";

    /**
     * Kept so that onCreate, which runs later inside the first getWritableDatabase or
     * getReadableDatabase call, can read the localized default category names.
     */
    public final Context context;

    public DayDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * 读取偏好设置的值
     *
     * @param key 偏好键
     * @return 对应的值，不存在时返回 null
     */
    public String getPreference(String key) {
        // Only reads, yet opens the writable handle; whichever handle is opened first may create
        // the file and so run onCreate.
        SQLiteDatabase db = getWritableDatabase();

        String text = null;
        // The key is bound as a parameter; with duplicate keys only the first row returned is
        // read, and a missing key leaves text null.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PREFERENCE + " WHERE " + TABLE_PREFERENCE_COLUMN_PREFERENCE_KEY + " = ?", new String[]{key});
        if(cursor.moveToNext()) {
            text = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_PREFERENCE_COLUMN_PREFERENCE_VALUE));
        }
        cursor.close();

        return text;
    }

    /**
     * 设置偏好设置的值，已存在时更新
     *
     * @param key 偏好键
     * @param value 偏好值
     */
    public void setPreference(String key, String value) {
        SQLiteDatabase db = getWritableDatabase();

        // Insert versus update is decided by whether getPreference finds a value, so a row whose
        // stored value is NULL is treated the same as no row at all.
        String storedValue = getPreference(key);
        if(storedValue == null) {
            db.execSQL("INSERT INTO " + TABLE_PREFERENCE + " (" + TABLE_PREFERENCE_COLUMN_PREFERENCE_KEY + ", " + TABLE_PREFERENCE_COLUMN_PREFERENCE_VALUE + ") VALUES (?, ?)",
                    new Object[]{key, value});
        } else {
            // The WHERE clause matches the key alone, so any duplicate rows for the key all
            // receive the new value.
            db.execSQL("UPDATE " + TABLE_PREFERENCE + " SET " + TABLE_PREFERENCE_COLUMN_PREFERENCE_VALUE + " = ? WHERE " + TABLE_PREFERENCE_COLUMN_PREFERENCE_KEY + " = ?",
                    new Object[]{value, key});
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createCategoryTable(db);
        createEventTable(db);
        createMoodTable(db);
        createUserTable(db);
        createPreferenceTable(db);

        // Events refer to categories through these strings in event_category, and
        // DayStore.clearAll re-inserts the first one, so that literal has to match the one there.
        String firstCategoryClientId = "prvnwiyymkvhweiagvreda";
        String secondCategoryClientId = "pstmgjxqhvdixbqudilujy";
        String thirdCategoryClientId = "bvexssuxgcapabdjophxbe";

        String firstCategoryName = context.getString(R.string.category_name_life);
        String secondCategoryName = context.getString(R.string.category_name_work);
        String thirdCategoryName = context.getString(R.string.category_name_memorial_day);

        // Ids 1 to 3 are given explicitly so the first category is row 1, the row getFirstCategory
        // looks up; orders 1 to 3 set the list order, and icon, delete flag and sync state fall
        // back to the column defaults.
        db.execSQL("INSERT INTO " + TABLE_CATEGORY + " (" + TABLE_CATEGORY_COLUMN_ID + ", " + TABLE_CATEGORY_COLUMN_CATEGORY_CLIENT_ID + ", " + TABLE_CATEGORY_COLUMN_CATEGORY_NAME + ", " + TABLE_CATEGORY_COLUMN_CATEGORY_ORDER + ") VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                new Object[] {1, firstCategoryClientId, firstCategoryName, 1, 2, secondCategoryClientId, secondCategoryName, 2, 3, thirdCategoryClientId, thirdCategoryName, 3});

        // 初始化一些常用的纪念日
        Calendar meetDate = Calendar.getInstance();
        // Counts back in days from the current instant, so this seeded start date depends on when
        // the file is created, unlike the two fixed millisecond values below.
        meetDate.add(Calendar.DATE, -520);
        DateUtil.clearTime(meetDate);// 初始在1年多前

        // Each row gives client id, name, category client id, date type, start time in epoch
        // milliseconds, cycle type, cycle and background file. event_order is left NULL, event_id
        // takes its default of -1, and at-home (1), text color, delete flag and sync state take
        // their defaults. The event client ids reuse the three category client id strings; the
        // first event points to the second category, the second to the first, the third to the
        // third.
        db.execSQL("INSERT INTO " + TABLE_EVENT + " (" + TABLE_EVENT_COLUMN_EVENT_CLIENT_ID + ", " + TABLE_EVENT_COLUMN_EVENT_NAME + ", " + TABLE_EVENT_COLUMN_EVENT_CATEGORY + ", " + TABLE_EVENT_COLUMN_EVENT_DATE_TYPE + ", " + TABLE_EVENT_COLUMN_EVENT_DATE + ", " + TABLE_EVENT_COLUMN_EVENT_CYCLE_TYPE + ", " + TABLE_EVENT_COLUMN_EVENT_CYCLE + ", " + TABLE_EVENT_COLUMN_EVENT_BG +") VALUES " +
        "(?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {
                    firstCategoryClientId, "发工资", secondCategoryClientId, 1, 1665763200000L, 3, 1, "bg_1.jpg",
                    secondCategoryClientId, "元旦", firstCategoryClientId, 1, 1672502400000L, 4, 1, "bg_3.jpg",
                    thirdCategoryClientId, "遇见TA", thirdCategoryClientId, 1, meetDate.getTimeInMillis(), 0, 0, "bg_8.jpg",
                });
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates a category table.
     *
     * @param db the database.
     */
    private void createCategoryTable(SQLiteDatabase db) {
        // _id uses AUTOINCREMENT, which keeps the highest id handed out in sqlite_sequence;
        // DayStore.clearAll resets that record so new rows start again at 1.
        db.execSQL("CREATE TABLE " + TABLE_CATEGORY + " (" +
                TABLE_CATEGORY_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TABLE_CATEGORY_COLUMN_CATEGORY_CLIENT_ID + " TEXT," +
                TABLE_CATEGORY_COLUMN_CATEGORY_NAME + " TEXT," +
                TABLE_CATEGORY_COLUMN_CATEGORY_ICON + " INTEGER," +
                TABLE_CATEGORY_COLUMN_CATEGORY_ORDER + " INTEGER," +
                TABLE_CATEGORY_COLUMN_CATEGORY_DELETE + " INTEGER DEFAULT 0," +
                TABLE_CATEGORY_COLUMN_CATEGORY_SYNC_STATE + " INTEGER DEFAULT 1)");
    }

    /**
     * Creates a event table.
     *
     * @param db the database.
     */
    private void createEventTable(SQLiteDatabase db) {
        // event_date holds epoch milliseconds as both stores write and read it. event_client_id is
        // the key the stores search by, while _id is matched only by updateEventBackground.
        db.execSQL("CREATE TABLE " + TABLE_EVENT + " (" +
                TABLE_EVENT_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                TABLE_EVENT_COLUMN_EVENT_CLIENT_ID + " TEXT," +
                TABLE_EVENT_COLUMN_EVENT_ID + " INTEGER DEFAULT -1," +

                TABLE_EVENT_COLUMN_EVENT_NAME + " TEXT," +
                TABLE_EVENT_COLUMN_EVENT_CATEGORY + " TEXT," +
                TABLE_EVENT_COLUMN_EVENT_DATE_TYPE + " INTEGER," +
                TABLE_EVENT_COLUMN_EVENT_DATE + " INTEGER," +
                TABLE_EVENT_COLUMN_EVENT_CYCLE_TYPE + " INTEGER," +
                TABLE_EVENT_COLUMN_EVENT_CYCLE + " INTEGER," +
                TABLE_EVENT_COLUMN_EVENT_ORDER + " INTEGER," +
                TABLE_EVENT_COLUMN_EVENT_AT_HOME + " INTENT DEFAULT 1," +
                TABLE_EVENT_COLUMN_EVENT_TEXT_COLOR + " TEXT DEFAULT 'ffffffff'," +
                TABLE_EVENT_COLUMN_EVENT_BG + " TEXT," +

                TABLE_EVENT_COLUMN_EVENT_DELETE + " INTEGER DEFAULT 0," +
                TABLE_EVENT_COLUMN_EVENT_SYNC_STATE + " INTEGER DEFAULT 1)");
    }

    /**
     * Creates a mood event table.
     *
     * @param db the database.
     */
    private void createMoodTable(SQLiteDatabase db) {
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so this table gets no
        // sqlite_sequence entry. mood_date is compared in getMoodByDate with an unquoted
        // eight-digit yyyyMMdd number, and year, month and day are stored beside it in their own
        // columns.
        db.execSQL("CREATE TABLE " + TABLE_MOOD + " (" +
                TABLE_MOOD_COLUMN_ID + " INTEGER PRIMARY KEY," +
                TABLE_MOOD_COLUMN_MOOD_ID + " INTEGER DEFAULT -1," +
                TABLE_MOOD_COLUMN_MOOD_DATE + " INTEGER," +
                TABLE_MOOD_COLUMN_MOOD_YEAR + " INTEGER," +
                TABLE_MOOD_COLUMN_MOOD_MONTH + " INTEGER," +
                TABLE_MOOD_COLUMN_MOOD_DAY + " INTEGER," +
                TABLE_MOOD_COLUMN_MOOD_STATE + " INTEGER," +
                TABLE_MOOD_COLUMN_MOOD_NOTE + " TEXT," +

                TABLE_MOOD_COLUMN_MOOD_DELETE + " INTEGER DEFAULT 0," +
                TABLE_MOOD_COLUMN_MOOD_SYNC_STATE + " INTEGER DEFAULT 1)");
    }

    /**
     * Creates a user table.
     *
     * @param db the database.
     */
    private void createUserTable(SQLiteDatabase db) {
        // There is no unique constraint on user_key; one row per key is kept only by the
        // look-up-then-insert logic in DayStore.setUserValue.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (" +
                TABLE_USER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TABLE_USER_COLUMN_USER_KEY + " TEXT," +
                TABLE_USER_COLUMN_USER_VALUE + " TEXT)");
    }

    /**
     * Creates a preference table.
     *
     * @param db the database.
     */
    private void createPreferenceTable(SQLiteDatabase db) {
        // Same key/value layout as the user table, with one row per key kept only by the
        // look-up-then-insert logic in setPreference.
        db.execSQL("CREATE TABLE " + TABLE_PREFERENCE + " (" +
                TABLE_PREFERENCE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TABLE_PREFERENCE_COLUMN_PREFERENCE_KEY + " TEXT," +
                TABLE_PREFERENCE_COLUMN_PREFERENCE_VALUE + " TEXT)");
    }

}
