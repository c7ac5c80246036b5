/*
 * Lets the user list, add, rename, delete and reorder event categories. loadCategories turns the
 * stored categories into maps for MapListAdapter. The adapter binds categoryName, delIcon and
 * dragIcon to row views, and it calls back through ActionItem listeners for delete and rename and
 * through an ItemTouchHelper for drags. Adding a category writes directly through the store's
 * SQLiteOpenHelper, reloads the list and restarts category sync. categoriesChanged records an add,
 * so that leaving with back returns RESULT_OK.
 */
package cn.sollelor.bigdays.ui.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.ui.adapter.MapListAdapter;

import app.callback.CategoryDeleteCallback;
import app.callback.CategoryRenameListener;
import app.callback.DelayedDismissTask;
import app.callback.DismissDialogCallback;
import app.callback.DismissDialogListener;
import app.callback.DispatchClickListener;

import cn.sollelor.bigdays.R;

import app.daydb.DayStore;

import app.sync.CategorySync;
import app.sync.EventSync;

import event.model.EventSettings;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.AppInfo;
import widget.TitleBar;

public class CategoryManageActivity extends AppCompatActivity {
    /**
     * Position of the first category row, which loadCategories strips of its delete and drag
     * icons; the same value is also passed as the listener index for the title bar back button.
     */
    public static final int DEFAULT_INDEX = 0;
    public DayStore categoryDao;
    /**
     * One map per category with keys _id, clientId, categoryName, categoryOrder, delIcon and
     * dragIcon. It is the list given to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    public final ArrayList categories = new ArrayList();
    public RecyclerView recyclerView;
    public MapListAdapter adapter;
    public CategorySync widgetUpdater;
    public EventSync notificationUpdater;
    /**
     * Set to true when a category is added here, and read only by onBackPressed.
     */
    public boolean categoriesChanged = false;

    @Override
    public final void onBackPressed() {
        // RESULT_OK is set only after a change, so the caller can tell whether anything was added.
        if (categoriesChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_manage_activity);
        new TitleBar(this, getString(R.string.managementContent)).backClickListener = new DispatchClickListener(DEFAULT_INDEX, this);
        categoryDao = new DayStore(this, 0);
        recyclerView = findViewById(R.id.recycler_view);
        loadCategories();
        // Keys and view ids pair up by position: categoryName goes to R.id.categoryName, delIcon
        // to R.id.delIcon and dragIcon to R.id.dragIcon.
        adapter = new MapListAdapter(categories, new String[]{"categoryName", "delIcon", "dragIcon"}, new int[]{R.id.categoryName, R.id.delIcon, R.id.dragIcon});
        // Attach the drag helper to the list
        MapListAdapter.DragCallback touchCallback = adapter.new DragCallback(adapter.items);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        adapter.touchHelper = touchHelper;
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.handleId = R.id.dragIcon;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Runs when a row's delete icon is tapped. It builds a confirm dialog whose Delete action
        // passes the row's _id and clientId to CategoryDeleteCallback.
        MapListAdapter.OnPositionChangedListener deleteListener = new MapListAdapter.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                long categoryId = (Long) ((Map) categories.get(position)).get("_id");
                String categoryClientId = (String) ((Map) categories.get(position)).get("clientId");
                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(CategoryManageActivity.this);
                builder.setMessage(getString(R.string.deleteCategoryDialogContent));
                builder.addAction(0, getString(R.string.close), QMUIDialogAction.ACTION_PROP_NEUTRAL, new DismissDialogCallback());
                builder.addAction(0, getString(R.string.delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, new CategoryDeleteCallback(CategoryManageActivity.this, categoryId, categoryClientId));
                // Fetched up front because, when the category still has events, the message names
                // the first category.
                EventSettings firstCategory = categoryDao.getFirstCategory();
                SQLiteDatabase db = categoryDao.dbHelper.getReadableDatabase();
                // Counts the events not marked deleted in this category. With a null clientId the
                // category filter is dropped and every such event is counted.
                Cursor cursor = db.rawQuery(categoryClientId == null ? "SELECT COUNT(_id) AS num FROM event WHERE event_delete = 0" : "SELECT COUNT(_id) AS num FROM event WHERE event_delete = 0 AND event_category = ?", categoryClientId == null ? null : new String[]{categoryClientId});
                int count = 0;
                if (cursor.moveToNext()) {
                    int index = cursor.getColumnIndexOrThrow("num");
                    count = cursor.getInt(index);
                }
                cursor.close();
                // When events would be affected, the dialog gets a title and its message is
                // replaced by a notice naming the first category. For example, a category with
                // three events gives count 3 and shows this notice.
                if (count > 0) {
                    builder.setTitle(getString(R.string.deleteCategoryDialogContent));
                    builder.setMessage(getString(R.string.eventMove) + " " + firstCategory.name);
                }
                builder.show();
            }
        };
        MapListAdapter.ActionItem deleteAction = new MapListAdapter.ActionItem();
        deleteAction.viewId = R.id.delIcon;
        deleteAction.listener = deleteListener;
        adapter.actionItems.add(deleteAction);
        // A tap on the name area opens an edit dialog filled with the row's current name; Save
        // passes the row position to CategoryRenameListener.
        MapListAdapter.OnPositionChangedListener renameListener = new MapListAdapter.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(CategoryManageActivity.this);
                builder.setTitle(getString(R.string.rename));
                builder.setPlaceholder(getString(R.string.categoryEmptyHint));
                builder.setDefaultText((CharSequence) ((Map) categories.get(position)).get("categoryName"));
                builder.addAction(0, getString(R.string.close), QMUIDialogAction.ACTION_PROP_NEUTRAL, new DismissDialogListener());
                builder.addAction(0, getString(R.string.save), QMUIDialogAction.ACTION_PROP_POSITIVE, new CategoryRenameListener(CategoryManageActivity.this, builder, position));
                builder.show();
                // After show, the cursor is moved to the end of the filled-in name.
                EditText inputText = builder.getEditText();
                inputText.setSelection(inputText.getText().length());
            }
        };
        MapListAdapter.ActionItem renameAction = new MapListAdapter.ActionItem();
        renameAction.viewId = R.id.categoryNameLayout;
        renameAction.listener = renameListener;
        adapter.actionItems.add(renameAction);
        // Handling of drops is handed to OrderDragListener.
        adapter.dragListener = new OrderDragListener();
        widgetUpdater = new CategorySync(this, null);
        notificationUpdater = new EventSync(this, null);
    }

    /**
     * Click handler for the add button. The Save action checks the name and inserts a new category
     * with the next order value.
     */
    public void onClickAddCategory(View v) {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(CategoryManageActivity.this);
        builder.setTitle(getString(R.string.newCategoryDialogTitle));
        builder.setPlaceholder(getString(R.string.newCategoryDialogContent));
        builder.addAction(0, getString(R.string.close), QMUIDialogAction.ACTION_PROP_NEUTRAL, new DismissListener());
        builder.addAction(0, getString(R.string.save), QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                CharSequence categoryName = builder.getEditText().getText();
                // An empty name shows a tip over the layout that is dismissed after 2000 ms. The
                // edit dialog stays open so the user can type again.
                if (categoryName == null || categoryName.length() <= 0) {
                    String tipString = getString(R.string.categoryEmptyHint);
                    View parent = findViewById(R.id._layout);
                    QMUITipDialog.Builder tipBuilder = new QMUITipDialog.Builder(CategoryManageActivity.this);
                    tipBuilder.setTipWord(tipString);
                    QMUITipDialog tipDialog = tipBuilder.create();
                    tipDialog.show();
                    parent.postDelayed(new DelayedDismissTask(tipDialog, 1), 2000);
                } else {
                    categoriesChanged = true;
                    String name = categoryName.toString();
                    SQLiteOpenHelper helper = categoryDao.dbHelper;
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    // Pick a client id that no category uses yet
                    String clientId;
                    int count;
                    // Draws again until no category row has the id, so every client id stays
                    // unique in the table.
                    do {
                        clientId = AppInfo.randomString(22);
                        Cursor cursor = helper.getReadableDatabase()
                                .rawQuery("SELECT * FROM category WHERE category_client_id = ?", new String[]{clientId});
                        count = cursor.getCount();
                        cursor.close();
                    } while (count != 0);
                    // The new category goes last because its order is the current maximum plus 1;
                    // for example, it gets 5 when the highest order is 4.
                    writableDatabase.execSQL("INSERT INTO category (category_client_id, category_name, category_order) VALUES (?, ?, ?)",
                            new Object[]{clientId, name, categoryDao.getMaxCategoryOrder() + 1L});
                    // Reloading and notifying makes the new row appear, and restartUpload then
                    // lets category sync pick it up.
                    loadCategories();
                    adapter.notifyDataSetChanged();
                    widgetUpdater.restartUpload();
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Rebuilds categories from DayStore.getCategories in the order the store returns them. It
     * expects at least one category, because the first row is then changed by index.
     */
    public final void loadCategories() {
        ArrayList<EventSettings> storedCategories = categoryDao.getCategories();
        categories.clear();
        for (int i = 0; i < storedCategories.size(); i++) {
            Map map = new HashMap();
            EventSettings category = storedCategories.get(i);
            map.put("_id", category.id);
            map.put("clientId", category.clientId);
            map.put("categoryName", category.name);
            map.put("categoryOrder", category.order);
            // Every row gets the del and sort drawables here; afterwards the first row's two icons
            // are set to null.
            map.put("delIcon", R.drawable.del);
            map.put("dragIcon", R.drawable.sort);
            categories.add(map);
        }
        ((Map) categories.get(DEFAULT_INDEX)).put("delIcon", null);
        ((Map) categories.get(DEFAULT_INDEX)).put("dragIcon", null);
    }

    /**
     * Handed to the adapter so a drop can store the new order through this activity.
     */
    public final class OrderDragListener implements MapListAdapter.DragListener {
        public final CategoryManageActivity outer = CategoryManageActivity.this;
    }
}
