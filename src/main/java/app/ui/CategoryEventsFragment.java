/*
 * Shows one tab's events as a list or a two-column grid. The constructor or restored state
 * supplies the category filter and the layout type. onCreateView builds the RecyclerView with both
 * layout managers and an adapter bound to the shared events list. loadEvents refills that list
 * from the event store and notifies the adapter. loadEvents does nothing until onCreateView has
 * created the store, and the first load runs only when categoryType is set.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.daydb.EventStore;
import util.DayCountFormat;
import app.observer.IndexedObserver;
import app.ui.adapter.DayCountAdapter;
import cn.sollelor.bigdays.R;
import event.model.RecurringEvent;

import java.util.ArrayList;

/**
 * 分类事件列表Fragment（每个Tab对应一个实例）
 */
public class CategoryEventsFragment extends Fragment {
    /**
     * Null means no category filter is known, and onCreateView then skips loading.
     */
    public Integer categoryType; // 0为分类
    public String categoryClientId; // 如果为分类，分类ID
    public int layoutType; // 布局类型 1列表 2网格
    public Context context;
    public View rootView;
    public RecyclerView recyclerView;
    public DayCountAdapter adapter;
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    public EventStore eventRepository; // 在初始化View时再赋值
    /**
     * The fragment owns this list and hands it to the adapter by reference, so loadEvents refills
     * it in place instead of replacing it.
     */
    public final ArrayList events = new ArrayList();

    public CategoryEventsFragment() {
    }

    public CategoryEventsFragment(Integer categoryType, String categoryClientId,
        int layoutType) {
        this.categoryType = categoryType;
        this.categoryClientId = categoryClientId;
        this.layoutType = layoutType;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // onSaveInstanceState writes this key only for a non-null value, so containsKey keeps
            // a null categoryType null; getInt alone would turn it into 0.
            categoryType = savedInstanceState.containsKey("categoryType") ? savedInstanceState.getInt("categoryType") : null;
            categoryClientId = savedInstanceState.getString("categoryClientId");
            layoutType = savedInstanceState.getInt("layoutType");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_events, container, false);
        context = requireContext();
        recyclerView = rootView.findViewById(R.id.list_event);

        eventRepository = new EventStore(context, 0);

        // Both managers are built up front so the layout can be switched later without recreating
        // them. Any layoutType other than 2 falls back to the list.
        gridLayoutManager = new GridLayoutManager(context, 2);
        linearLayoutManager = new LinearLayoutManager(context);
        if (layoutType == 2) {
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        adapter = new DayCountAdapter(context, layoutType, events);
        recyclerView.setAdapter(adapter);

        adapter.onItemClick = new IndexedObserver(4, this);

        if (categoryType != null) {
            loadEvents();
        }

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (categoryType != null) outState.putInt("categoryType", categoryType);
        outState.putString("categoryClientId", categoryClientId);
        outState.putInt("layoutType", layoutType);
    }

    public final void loadEvents() {
        if (eventRepository == null) {
            return;
        }

        // Events are fetched for the saved category type and ID and converted to event objects,
        // then each one becomes a day-count item through the context. Clearing the list before the
        // loop keeps repeated calls from stacking duplicates.
        ArrayList<RecurringEvent> eventList = DayCountFormat.toEventList(eventRepository.getEvents(categoryType, categoryClientId));
        events.clear();
        for (int i = 0; i < eventList.size(); i++) {
            events.add(DayCountFormat.toDayCount(context,
                    eventList.get(i)));
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
