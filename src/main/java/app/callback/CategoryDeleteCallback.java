/*
 * Runs when the user confirms deleting a category. It moves that category's events to the first
 * category and then decides how to remove the category. If the user table shows no login, the row
 * is deleted outright; otherwise it is marked deleted and pending sync. Finally it reloads the
 * list and restarts the widget and notification updaters.
 */
package app.callback;

import android.database.Cursor;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import cn.sollelor.bigdays.ui.activity.CategoryManageActivity;

public final class CategoryDeleteCallback implements QMUIDialogAction.ActionListener {
  public final CategoryManageActivity activity;
  public final long categoryId;
  public final String categoryClientId;
  public CategoryDeleteCallback(CategoryManageActivity activity, long categoryId, String categoryClientId) {
    this.activity = activity;
    this.categoryId = categoryId;
    this.categoryClientId = categoryClientId;
  }

  // 删除
  @Override
  public final void onClick(QMUIDialog dialog, int index) {
    activity.categoriesChanged = true;
    var store = activity.categoryDao;
    var db = store.dbHelper.getWritableDatabase();
    // Events in this category move to the first category and are flagged for sync first, so no event is
    // left pointing at the removed category.
    db.execSQL("UPDATE event SET event_category = ?, event_sync_state = ? WHERE event_category = ?", new Object[]{store.getFirstCategory().clientId, 1, categoryClientId});

    // 已登录则打标记待同步，否则直接删除
    Cursor cursor = db
        .rawQuery("SELECT * FROM user WHERE user_key = ?", new String[]{"isLogin"});
    String isLogin;
    // A missing isLogin row counts as logged out, and only the exact string "true" counts as
    // logged in. So a null or "TRUE" value also leads to the hard delete.
    if (cursor.moveToNext()) {
      isLogin = cursor.getString(cursor.getColumnIndexOrThrow("user_value"));
    } else {
      isLogin = "false";
    }
    cursor.close();
    boolean loggedIn = isLogin != null && isLogin.equals("true");
    if (!loggedIn) {
      db.execSQL("DELETE FROM category WHERE _id = ?", new Object[]{categoryId});
    } else {
      // Keeps the row but sets both the delete flag and the sync state to 1 instead of removing
      // it.
      db.execSQL("UPDATE category SET category_delete = ?, category_sync_state = ? WHERE _id = ?", new Object[]{1, 1, categoryId});
    }

    // The categories are reloaded before the adapter is told its data changed.
    activity.loadCategories();
    activity.adapter.notifyDataSetChanged();
    activity.widgetUpdater.restartUpload();
    activity.notificationUpdater.restartUpload();
    dialog.dismiss();
  }
}
