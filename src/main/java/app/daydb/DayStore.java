/*
 * Reads and writes categories and the user key/value table through its own DayDbHelper, building
 * SQL by hand and mapping category rows into EventSettings objects. Getters such as getAvatarUrl,
 * getSex and isLogin all go through getUserValue, and setUserValue uses the same lookup to choose
 * between insert and update. saveCategory likewise calls getCategoryByClientId and
 * getMaxCategoryOrder before it writes. clearAll wipes the tables and puts back the first default
 * category, which getFirstCategory then finds as row 1.
 */
package app.daydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import cn.sollelor.bigdays.R;

import event.model.EventSettings;

/**
 * Login, profile, and category operations backed by {@link DayDbHelper}.
 */
public final class DayStore {
    public final Context context;
    public final DayDbHelper dbHelper;

    public DayStore(Context context, int mode) {
        // A fresh DayDbHelper per store; the database itself is only opened on the first
        // get*Database call.
        dbHelper = new DayDbHelper(context);
        this.context = context;
    }

    /**
     * Clears events, categories, moods and preferences. With [totalClear] the user table is emptied
     * too, otherwise the user is only marked as logged out.
     *
     * @param totalClear whether the user table is cleared as well
     */
    public void clearAll(boolean totalClear) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + DayDbHelper.TABLE_EVENT);
        // Emptying a table leaves its AUTOINCREMENT counter in sqlite_sequence; setting seq to 0
        // makes the next inserted row get _id 1 again.
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = '" + DayDbHelper.TABLE_EVENT + "'");

        db.execSQL("DELETE FROM " + DayDbHelper.TABLE_CATEGORY);
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = '" + DayDbHelper.TABLE_CATEGORY + "'");

        db.execSQL("DELETE FROM " + DayDbHelper.TABLE_MOOD);
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = '" + DayDbHelper.TABLE_MOOD + "'");

        db.execSQL("DELETE FROM " + DayDbHelper.TABLE_PREFERENCE);
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = '" + DayDbHelper.TABLE_PREFERENCE + "'");

        // These three timestamp keys are removed in both modes, so a partial clear keeps the other
        // user values such as avatar_url and sex but drops the update times.
        db.execSQL("DELETE FROM " + DayDbHelper.TABLE_USER + " WHERE user_key == 'category_update_time' OR user_key == 'event_update_time' OR user_key == 'mood_update_time'");
        if (totalClear) {
            db.execSQL("DELETE FROM " + DayDbHelper.TABLE_USER);
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = '" + DayDbHelper.TABLE_USER + "'");
        } else {
            // Goes through setUserValue, which updates an existing isLogin row or inserts one if
            // the key was never stored.
            setUserValue("isLogin", "false");
        }
        // Restore the first default category.
        String firstCategoryClientId = "prvnwiyymkvhweiagvreda";
        String categoryName = context.getString(R.string.category_name_life);
        db.execSQL("INSERT INTO " + DayDbHelper.TABLE_CATEGORY + " (category_client_id, category_name, category_order) VALUES (?, ?, ?)",
                new Object[]{firstCategoryClientId, categoryName, 1});
    }

    /**
     * Only rows with category_delete = 0 are returned, ascending by category_order, so every
     * result has deleted false; an empty table yields an empty list, never null.
     */
    public ArrayList<EventSettings> getCategories() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ArrayList<EventSettings> categories = new ArrayList<EventSettings>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DayDbHelper.TABLE_CATEGORY + " WHERE category_delete = 0 ORDER BY category_order ASC", null);
        while (cursor.moveToNext()) {
            EventSettings category = new EventSettings();

            category.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            category.clientId = cursor.getString(cursor.getColumnIndexOrThrow("category_client_id"));
            category.name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
            cursor.getString(cursor.getColumnIndexOrThrow("category_icon")); // not used
            category.order = cursor.getInt(cursor.getColumnIndexOrThrow("category_order"));
            category.deleted = cursor.getInt(cursor.getColumnIndexOrThrow("category_delete")) == 1;
            cursor.getInt(cursor.getColumnIndexOrThrow("category_sync_state")); // not used

            categories.add(category);
        }
        cursor.close();

        return categories;
    }

    /**
     * Returns the stored avatar URL configured as "avatar_url" in the user table.
     * A non-empty value that does not start with "http" gets an "http:" prefix.
     *
     * @return the stored avatar URL
     */
    public String getAvatarUrl() {
        // A missing key yields the empty default, which is returned unchanged. Otherwise the first
        // four characters are compared case-insensitively with http, so values starting with HTTP
        // or https pass through, while a value starting with two slashes comes back with http: in
        // front of it.
        String avatarUrl = getUserValue("avatar_url", "");
        if(!avatarUrl.isEmpty() && !avatarUrl.substring(0, 4).equalsIgnoreCase("http")) {
            avatarUrl = "http:" + avatarUrl;
        }

        return avatarUrl;
    }

    /**
     * Looks up row _id 1 directly, with no delete filter, so it returns that row even when it is
     * flagged deleted, or null when no row 1 exists.
     */
    public EventSettings getFirstCategory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        EventSettings category = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + DayDbHelper.TABLE_CATEGORY + " WHERE _id = 1", null);
        if (cursor.moveToNext()) {
            category = new EventSettings();

            category.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            category.clientId = cursor.getString(cursor.getColumnIndexOrThrow("category_client_id"));
            category.name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
            cursor.getString(cursor.getColumnIndexOrThrow("category_icon")); // not used
            category.order = cursor.getInt(cursor.getColumnIndexOrThrow("category_order"));
            category.deleted = cursor.getInt(cursor.getColumnIndexOrThrow("category_delete")) == 1;
            cursor.getInt(cursor.getColumnIndexOrThrow("category_sync_state")); // not used
        }
        cursor.close();

        return category;
    }

    /**
     * A null or empty id returns null without a query. The match ignores category_delete, so
     * saveCategory also finds deleted categories and updates them instead of inserting a second
     * row with the same client id.
     */
    public EventSettings getCategoryByClientId(String categoryClientId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        EventSettings category = null;
        if(categoryClientId != null && !categoryClientId.isEmpty()) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + DayDbHelper.TABLE_CATEGORY + " WHERE category_client_id = ?", new String[]{categoryClientId});
            if (cursor.moveToNext()) {
                category = new EventSettings();

                category.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                category.clientId = cursor.getString(cursor.getColumnIndexOrThrow("category_client_id"));
                category.name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
                cursor.getString(cursor.getColumnIndexOrThrow("category_icon")); // not used
                category.order = cursor.getInt(cursor.getColumnIndexOrThrow("category_order"));
                category.deleted = cursor.getInt(cursor.getColumnIndexOrThrow("category_delete")) == 1;
                cursor.getInt(cursor.getColumnIndexOrThrow("category_sync_state")); // not used
            }
            cursor.close();
        }

        return category;
    }

    /**
     * 添加或更新分类
     *
     */
    public void saveCategory(EventSettings category) {
        // A new category is appended after the current maximum order, while an update leaves
        // category_order as it is. Both branches write sync state 0, the same value
        // markCategorySynced writes.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        EventSettings stored = getCategoryByClientId(category.clientId);

        if (stored == null) {
            // Example: with orders 1, 2 and 3 stored, getMaxCategoryOrder returns 3 and the new
            // row gets order 4.
            db.execSQL("INSERT INTO " + DayDbHelper.TABLE_CATEGORY + " (category_client_id, category_name, category_order, category_delete, category_sync_state) VALUES (?, ?, ?, ?, ?)",
                new Object[]{category.clientId, category.name, getMaxCategoryOrder() + 1, category.deleted ? 1 : 0, 0});
        } else {
            db.execSQL("UPDATE " + DayDbHelper.TABLE_CATEGORY + " SET category_name = ?, category_delete = ?, category_sync_state = ? WHERE category_client_id = ?",
                    new Object[]{category.name, category.deleted ? 1 : 0, 0, category.clientId});
        }
    }

    public long getMaxCategoryOrder() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // MAX also counts deleted categories, since there is no WHERE clause. An aggregate without
        // GROUP BY returns one row even for an empty table, holding a NULL maximum.
        Cursor cursor = db.rawQuery("SELECT MAX(" + DayDbHelper.TABLE_CATEGORY_COLUMN_CATEGORY_ORDER + ") AS order_max FROM " + DayDbHelper.TABLE_CATEGORY, null);
        // The finally block closes the cursor on both returns and also when getLong throws.
        try {
            if(cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow("order_max"));
            } else {
                return 0L;
            }
        } finally {
            cursor.close();
        }
    }

    public int getSex() {
        // The stored value must be a decimal integer; anything else makes Integer.parseInt throw
        // NumberFormatException.
        String sex = getUserValue("sex", "0");
        return Integer.parseInt(sex);
    }

    /**
     * Gets the user value depends on the [userKey]
     *
     * @param userKey key is in the database.
     * @param defaultValue default value.
     * @return user value, or [defaultValue] if the key does not exist.
     */
    public String getUserValue(String userKey, String defaultValue) {
        // Opens the writable handle although it only reads. Only the first row for the key is
        // read, and a row whose value is NULL comes back as null rather than defaultValue.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String userValue = defaultValue;
        Cursor cursor = db.rawQuery("SELECT * FROM " + DayDbHelper.TABLE_USER + " WHERE " + DayDbHelper.TABLE_USER_COLUMN_USER_KEY + " = ?", new String[]{userKey});
        if(cursor.moveToNext()) {
            userValue = cursor.getString(cursor.getColumnIndexOrThrow(DayDbHelper.TABLE_USER_COLUMN_USER_VALUE));
        }
        cursor.close();

        return userValue;
    }

    /**
     * Gets the user login status.
     *
     * @return user login status.
     */
    public boolean isLogin() {
        // Only the exact lowercase string true counts. A missing key gives the default false, and
        // the null check covers a row whose stored value is NULL.
        String isLogin = getUserValue("isLogin", "false");
        return isLogin != null && isLogin.equals("true");
    }

    /**
     * 标记分类已同步完成
     *
     */
    public void markCategorySynced(String categoryClientId) {
        // Touches every category row with the given client id, deleted or not; an id that matches
        // no row changes nothing.
        dbHelper.getWritableDatabase().execSQL(
                "UPDATE " + DayDbHelper.TABLE_CATEGORY +
                        " SET category_sync_state = ?" +
                        " WHERE category_client_id = ?",
                new Object[]{0, categoryClientId});
    }

    /**
     * Sets the user's value with [userKey] and [userValue]. If the key already exists, its value is updated.
     *
     * @param userKey key in the database
     * @param userValue value in the database
     */
    public void setUserValue(String userKey, String userValue) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Passing null as the default means a missing key and a NULL-valued row both take the
        // insert branch.
        String originUserValue = getUserValue(userKey, null);

        if(originUserValue == null) {
            db.execSQL("INSERT INTO " + DayDbHelper.TABLE_USER + " (" + DayDbHelper.TABLE_USER_COLUMN_USER_KEY + ", " + DayDbHelper.TABLE_USER_COLUMN_USER_VALUE + ") VALUES (?, ?)",
                    new Object[]{userKey, userValue});
        } else {
            db.execSQL("UPDATE " + DayDbHelper.TABLE_USER + " SET " + DayDbHelper.TABLE_USER_COLUMN_USER_VALUE + " = ? WHERE " + DayDbHelper.TABLE_USER_COLUMN_USER_KEY + " = ?",
                    new Object[]{userValue, userKey});
        }
    }
}
