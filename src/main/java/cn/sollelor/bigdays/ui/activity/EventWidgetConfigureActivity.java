/*
 * Configures a home-screen widget. It reads the widget id and provider from the launching intent
 * and finishes at once when no valid id is present. Otherwise it turns the stored events into
 * day-count items, shows them in a selectable DayCountAdapter list, and wires the back view to a
 * DispatchClickListener holding this activity.
 */
package cn.sollelor.bigdays.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.DispatchClickListener;
import app.daydb.EventStore;
import app.ui.adapter.DayCountAdapter;

import util.DayCountFormat;

import cn.sollelor.bigdays.R;

import widget.TitleBar;

import event.model.RecurringEvent;

import java.util.ArrayList;

public class EventWidgetConfigureActivity extends AppCompatActivity {

    public DayCountAdapter adapter;
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public ComponentName providerName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        providerName = intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER);
        // Without a widget id there is nothing to configure, so the activity ends before any
        // layout is inflated.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        if (null == providerName) {
            // When the intent omits the provider it is looked up from the widget manager, whose
            // info for this id must exist.
            providerName = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId).provider;
        }

        setContentView(R.layout.activity_widget_configure);
        new TitleBar(this, "选择事项");
        RecyclerView recyclerView = findViewById(R.id.dayRecyclerView);

        EventStore eventDb = new EventStore(this, 0);
        ArrayList<RecurringEvent> events = DayCountFormat.toEventList(eventDb.getEvents(2, null));
        // Each event becomes its day-count form through DayCountFormat.toDayCount before being
        // handed to the adapter.
        ArrayList items = new ArrayList<>();
        for (RecurringEvent e : events) {
            items.add(DayCountFormat.toDayCount(this, e));
        }
        adapter = new DayCountAdapter(this, 1, items);
        // Rows are made selectable so one event can be picked for the widget.
        adapter.selectable = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new DispatchClickListener(1, this));
    }
}
