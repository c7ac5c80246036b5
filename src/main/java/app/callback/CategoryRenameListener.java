/*
 * Applies the name typed into a rename dialog to the category at a given list position. An empty
 * name shows a short tip and leaves the dialog open. A different name is written to the category
 * table, then the activity's list is reloaded and redrawn and an upload is restarted. An unchanged
 * name just closes the dialog.
 */
package app.callback;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.CategoryManageActivity;
import app.daydb.DayStore;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.Map;

public final class CategoryRenameListener implements QMUIDialogAction.ActionListener {


    public final CategoryManageActivity activity;
    public final QMUIDialog.EditTextDialogBuilder dialogHolder;
    public final int position;

    public CategoryRenameListener(final CategoryManageActivity activity,
                                  final QMUIDialog.EditTextDialogBuilder dialogHolder,
                                  final int position) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
        this.position = position;
    }

    @Override
    public void onClick(QMUIDialog dialog, int index) {
        CharSequence name = dialogHolder.getEditText().getText();
        // With empty input the dialog stays open, so the user can type again.
        if (name == null || name.length() <= 0) {
            String msg = activity.getString(R.string.category_dialog_input_name);
            View container = activity.findViewById(R.id.category_activity_container);
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(activity);
            builder.setTipWord(msg);
            QMUITipDialog tipDialog = builder.create();
            tipDialog.show();
            // The tip is closed by a task posted on the activity's container view, 2000 ms later.
            container.postDelayed(
                    new DelayedDismissTask(tipDialog, 1), 2000);
        } else {
            // The typed text is compared with categoryName in the row at position; only a
            // different name touches the database, and categoriesChanged is set so leaving the
            // screen reports RESULT_OK.
            if (!name.toString().equals(((Map) activity.categories.get(position)).get("categoryName"))) {  // 名称更改
                activity.categoriesChanged = true;
                DayStore categoryCRUD = activity.categoryDao;
                // The row's _id is read as a Long and unboxed; it selects the one category row to
                // update.
                long _id = (Long) ((Map) activity.categories.get(position)).get("_id");
                String newName = name.toString();
                SQLiteDatabase db = categoryCRUD.dbHelper.getWritableDatabase();
                // The name goes in as a bound argument, not spliced into the SQL text, and
                // category_sync_state is set to 1 in the same statement.
                String updateQuery = "UPDATE category SET category_name = ?, category_sync_state = ? WHERE _id = ?";
                db.execSQL(
                        updateQuery,
                        new Object[]{newName, 1, _id});
                // The list is reloaded from the database before notifyDataSetChanged() and restartUpload()
                // run.
                activity.loadCategories();
                activity.adapter.notifyDataSetChanged();
                activity.widgetUpdater.restartUpload();
            }
            dialog.dismiss();
        }
    }
}
