/*
 * Exercises event editing and category management against the app's database through the edit and
 * category screens. It relies on seeded data: the monthly "发工资" event and the default categories.
 * Events are read back through a fresh EventStore, and dialog views are found by their visible
 * text or type with a depth-first walk of the latest dialog's decor view. settle and turn are
 * borrowed from the lunar picker test, and each step that opens a dialog or writes data is settled
 * before the next lookup.
 */
package cn.sollelor.bigdays.ui.activity;

import static app.datepicker.LunarDatePickerDialogTest.settle;
import static app.datepicker.LunarDatePickerDialogTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.daydb.DayStore;
import app.daydb.EventStore;
import app.ui.adapter.MapListAdapter;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.view.PickerView;

import event.model.EventSettings;
import event.model.RecurringEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/** Event add, edit and delete, and category management, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class EventEditTest {

    static EventStore events() {
        // A new store on each call, so every read sees what the activity has just written.
        return new EventStore(RuntimeEnvironment.getApplication(), 0);
    }

    static RecurringEvent find(String name) {
        // Returns the first event whose name matches exactly, or null. Callers dereference the
        // result, so a missing name fails the test with a NullPointerException.
        for (RecurringEvent e : events().getEvents(2, null)) {
            if (e.name.equals(name)) return e;
        }
        return null;
    }

    /** Clicks the view showing text inside a dialog or screen. */
    static void click(View root, String text) {
        // When no view shows the text, view is null and performClick throws, which fails the test.
        View view = findText(root, text);
        view.performClick();
        settle();
    }

    static View findText(View view, String text) {
        // contentEquals compares the whole text, so only an exact label matches. A parent is
        // checked before its children, and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static EventEditActivity edit(String clientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventEditActivity.class);
        // Without a clientId, the screen opens a new, empty event.
        if (clientId != null) intent.putExtra("clientId", clientId);
        return Robolectric.buildActivity(EventEditActivity.class, intent).setup().get();
    }

    @Test
    public void newEventWithMonthlyRepeatIsSavedAndReadBack() {
        EventEditActivity activity = edit(null);
        // Confirming with no name must leave the screen open, which shows that an empty event is
        // not saved.
        activity.onClickConfirm(null);
        assertFalse(activity.isFinishing());

        activity.name.setText("体检");
        activity.onClickCycle(null);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Wheel index 2 on the number wheel and index 3 on the unit wheel give "every 2 months",
        // stored as repeatMode 3 with interval 2.
        turn((PickerView) dialog.findViewById(R.id.cycle_number), 2);
        turn((PickerView) dialog.findViewById(R.id.cycle_unit), 3);
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("每2月", activity.cycleView.getText().toString());
        activity.onClickConfirm(null);

        assertTrue(activity.isFinishing());
        RecurringEvent saved = find("体检");
        assertEquals(3, saved.repeatMode);
        assertEquals(2, saved.interval);
    }

    @Test
    public void editedNameKeepsTheRepeatAndDeletedEventIsGone() {
        // The seeded "发工资" repeats every month.
        EventEditActivity activity = edit(find("发工资").clientId);
        assertEquals("每1月", activity.cycleView.getText().toString());
        activity.name.setText("发薪日");
        activity.onClickConfirm(null);
        RecurringEvent edited = find("发薪日");
        assertEquals(3, edited.repeatMode);
        assertEquals(1, edited.interval);

        // Never uploaded (event_id -1): the row goes.
        activity = edit(edited.clientId);
        activity.onClickDelete(null);
        settle();
        // The confirmation dialog's button is found by its label, not by an id.
        click(dialogRoot(), "删除");
        assertTrue(activity.isFinishing());
        assertNull(events().getEventByClientId(edited.clientId));
    }

    static EditText input() {
        // Returns the first EditText in the latest dialog, or null, in which case setText throws.
        return (EditText) findType(dialogRoot(), EditText.class);
    }

    static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static ArrayList<String> labels(DayStore store) {
        ArrayList<String> labels = new ArrayList<>();
        for (EventSettings category : store.getCategories()) labels.add(category.name);
        return labels;
    }

    @Test
    public void categoriesAddedRenamedDeletedAndReordered() {
        CategoryManageActivity activity = Robolectric.buildActivity(CategoryManageActivity.class).setup().get();
        settle();
        DayStore store = new DayStore(activity, 0);
        // The first category is remembered because deleting a category moves its events into it.
        String firstClientId = store.getFirstCategory().clientId;
        String workClientId = find("发工资").category;
        RecyclerView list = activity.recyclerView;

        activity.onClickAddCategory(null);
        settle();
        input().setText("旅行");
        click(dialogRoot(), "保存");
        // The new category is appended at index 3, after the three seeded ones.
        assertEquals("旅行", labels(store).get(3));

        // Tapping the name area of row 3 opens a rename dialog that reuses the same input field.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.categoryNameLayout).performClick();
        settle();
        input().setText("出行");
        click(dialogRoot(), "保存");
        assertEquals("出行", labels(store).get(3));

        // Row 1 is the seeded work category, which holds "发工资".
        assertEquals(workClientId, ((Map) activity.categories.get(1)).get("clientId"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delIcon).performClick();
        settle();
        click(dialogRoot(), "删除");
        assertNull(store.getCategoryByClientId(workClientId));
        // After the delete, "发工资" belongs to the first category and the list shrinks from four
        // rows to three.
        assertEquals(firstClientId, find("发工资").category);
        assertEquals(3, list.getAdapter().getItemCount());
        // Settling lets the list rebind after the removal, before view holders are looked up for
        // the drag.
        settle();

        // Drag row 2 ("出行") above row 1: the stored order follows the list.
        MapListAdapter.DragCallback drag = activity.adapter.new DragCallback(activity.adapter.items);
        RecyclerView.ViewHolder from = list.findViewHolderForAdapterPosition(2);
        drag.onSelectedChanged(from, ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(drag.onMove(list, from, list.findViewHolderForAdapterPosition(1)));
        // clearView ends the drag, and the stored order is read back only after it.
        drag.clearView(list, from);
        assertEquals("出行", labels(store).get(1));
        assertTrue(activity.categoriesChanged);
    }

    @Test
    public void categoryRowReusedAfterANamelessOneShowsItsName() {
        // The name is set to null directly in the database, before the activity loads its
        // categories.
        new DayStore(RuntimeEnvironment.getApplication(), 0).dbHelper.getWritableDatabase()
                .execSQL("UPDATE category SET category_name = NULL WHERE _id = 1");
        CategoryManageActivity activity = Robolectric.buildActivity(CategoryManageActivity.class).setup().get();
        // One holder is bound first to the nameless row and then to row 1. This checks that the
        // hidden or empty name from row 0 does not carry over to row 1.
        MapListAdapter.MapHolder holder = activity.adapter.onCreateViewHolder(activity.recyclerView, 0);
        activity.adapter.onBindViewHolder(holder, 0);
        activity.adapter.onBindViewHolder(holder, 1);
        TextView name = holder.root.findViewById(R.id.categoryName);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(((Map) activity.categories.get(1)).get("categoryName"), name.getText().toString());
    }
}
