package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.z_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.common.TitleBar;
import app.daydb.DayStore;
import app.daydb.EventStore;
import app.result.ResultContract;
import cn.sollelor.bigdays.R;
import event.model.EventRegistry;
import event.model.EventSettings;

/**
 * Tab host that shows two fixed event pages, then one page per category. refreshTabs rebuilds it;
 * B reloads only the pages that were flagged.
 */
public class EventPagerFragment extends androidx.fragment.app.n_2 {
    public static final int DEFAULT_TAB = 0;
    public Context context;
    public int currentPage;
    public DayStore eventSource;
    public boolean gridLayout;
    public TabLayout tabLayout;
    public com.google.android.material.tabs.e_2 tabMediator;
    public View view;
    public ViewPager2 viewPager;
    public EventStore settings;
    public final androidx.fragment.app.q_2 resultLauncher;
    public final ArrayList<androidx.fragment.app.n_2> pages = new ArrayList<>();

    public EventPagerFragment() {
        ResultContract contract = new ResultContract();
        androidx.activity.result.b_2 callback = new androidx.activity.result.b_2() {
            @Override
            public final void a(Object result) {
                // Only a result holding -1 rebuilds the tabs. Any other result leaves the current
                // tabs and pages as they are.
                if (((androidx.activity.result.a_2) result).a == -1) {
                    refreshTabs();
                }
            }
        };
        androidx.fragment.app.o_2 registryProvider = new androidx.fragment.app.o_2(this);
        // The launcher may only be registered before the fragment is created
        if (a > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        AtomicReference reference = new AtomicReference<>();
        androidx.fragment.app.p_2 registration = new androidx.fragment.app.p_2(this, registryProvider, reference, contract, callback);
        // Registration runs right away when a is non-negative; otherwise it is added to Q.
        if (a >= 0) {
            registration.a();
        } else {
            Q.add(registration);
        }
        // The launcher is built on the same reference that was handed to the registration.
        resultLauncher = new androidx.fragment.app.q_2(reference);
    }

    @Override
    public final void u(Bundle savedInstanceState) {
        super.u(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in C. Without it the pager starts on page 0.
            this.currentPage = savedInstanceState.getInt("eventPagerCurrentItem", 0);
        }
    }

    @Override
    public final View v(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.view = layoutInflater.inflate(R.layout.fragment_pager_event, viewGroup, false);
        Context requireContext = j();
        this.context = requireContext;
        this.eventSource = new DayStore(requireContext, 0);
        EventStore settings = new EventStore(this.context, 2);
        this.settings = settings;
        String layoutSetting = settings.dbHelper.getSetting("event_list_grid_layout");
        // A missing setting or "0" selects the list layout; any other stored value selects the
        // grid.
        this.gridLayout = Boolean.valueOf(layoutSetting != null && !layoutSetting.equals("0"));
        z_2 host;
        TitleBar titleBar = new TitleBar((host = this.s) == null ? null : (androidx.fragment.app.t_2) host.a,
                this.view.findViewById(R.id.toolbar), q(R.string.event_list_title), false);
        EventPagerClickListener addListener = new EventPagerClickListener(this, 0);
        LayoutInflater titleInflater = titleBar.inflater;
        ViewGroup actionContainer = titleBar.actionContainer;
        // Both action icons inflate the same layout. Add is appended before kind, so it sits first
        // in the container.
        ImageView addView = (ImageView) titleInflater.inflate(2131427410, actionContainer, false);
        addView.setImageResource(R.drawable.icon_action_add);
        addView.setOnClickListener(addListener);
        actionContainer.addView(addView);
        EventPagerClickListener kindListener = new EventPagerClickListener(this, 1);
        ImageView kindView = (ImageView) titleInflater.inflate(2131427410, actionContainer, false);
        kindView.setImageResource(R.drawable.icon_action_kind);
        kindView.setOnClickListener(kindListener);
        actionContainer.addView(kindView);
        ((LinearLayout) this.view.findViewById(R.id.layout_header_filler)).setOnClickListener(new EventPagerClickListener(this, 2));
        // Posted to the main looper so it runs in a later message, after this method has returned
        // the view.
        new Handler(Looper.getMainLooper()).post(new EventPagerInitRunnable(this, 0));
        return this.view;
    }

    @Override
    public final void C(Bundle outState) {
        // Same key that u reads back when the fragment is recreated.
        outState.putInt("eventPagerCurrentItem", this.currentPage);
    }

    public final void refreshTabs() {
        com.google.android.material.tabs.e_2 mediator = this.tabMediator;
        if (mediator != null) {
            // Detach the previous mediator from the tab layout and the pager
            RecyclerView.e_2 adapter = mediator.d;
            if (adapter != null) {
                com.google.android.material.tabs.e_2.a_2 observer = mediator.h;
                adapter.a.unregisterObserver(observer);
                mediator.h = null;
            }
            com.google.android.material.tabs.e_2.d tabListener = mediator.g;
            mediator.a.G.remove(tabListener);
            com.google.android.material.tabs.e_2.c_2 pageCallback = mediator.f;
            mediator.b.c.a.remove(pageCallback);
            mediator.g = null;
            mediator.f = null;
            mediator.d = null;
            mediator.e = false;
        }
        // Titles and pages are built in the same order: two fixed entries, then one per category.
        // Tab i is titled from tabs.get(i) and shows pages index i, so the two lists must stay
        // aligned.
        ArrayList<EventSettings> kindList = this.eventSource.getCategories();
        // 2 for grid and 1 for list; every page gets the same value.
        final int layout = this.gridLayout ? 2 : 1;
        final ArrayList<String> tabs = new ArrayList<>();
        tabs.add(q(R.string.calendar_important_days_title));
        tabs.add(q(R.string.event_list_my_days_title));
        for (EventSettings kind : kindList) {
            tabs.add(kind.label);
        }
        this.tabMediator = new com.google.android.material.tabs.e_2(this.tabLayout, this.viewPager, new com.google.android.material.tabs.e_2.b_2() {
            @Override
            public final void a(TabLayout.g tab, int position) {
                tab.a(tabs.get(position));
            }
        });
        // The position is read before pages is cleared and is reused as is, even when the category
        // count has changed.
        int positionToSelect = this.currentPage;
        this.pages.clear();
        // Types 1 and 2 are the fixed pages and have no category. Category pages use type 0 plus
        // the category name, which B matches against changed ids.
        this.pages.add(new CategoryEventsFragment(Integer.valueOf(1), null, layout));
        this.pages.add(new CategoryEventsFragment(Integer.valueOf(2), null, layout));
        for (EventSettings kind : kindList) {
            this.pages.add(new CategoryEventsFragment(Integer.valueOf(0), kind.name, layout));
        }
        new Handler(Looper.getMainLooper()).post(new PageSelectRunnable(this, positionToSelect, 0));
    }

    @Override
    public final void B() {
        this.C = true;
        if (EventRegistry.initialized) {
            refreshTabs();
        } else if (EventRegistry.loaded || !EventRegistry.entries.isEmpty()) {
            // Page 0 reloads only when loaded is set; page 1 reloads in every case.
            boolean reloadFirstPage = EventRegistry.loaded;
            // Ids are copied before the loops. A duplicated id reloads the same page twice.
            String[] ids = (String[]) EventRegistry.entries.toArray(new String[0]);
            if (reloadFirstPage) {
                ((CategoryEventsFragment) this.pages.get(0)).loadEvents();
            }
            ((CategoryEventsFragment) this.pages.get(1)).loadEvents();
            for (String str : ids) {
                // Category pages start at index 2, so the fixed pages are never matched here.
                for (int i = 2; i < this.pages.size(); i++) {
                    CategoryEventsFragment fragment = (CategoryEventsFragment) this.pages.get(i);
                    if (fragment.categoryType.intValue() == 0 && fragment.categoryClientId.equals(str)) {
                        fragment.loadEvents();
                    }
                }
            }
            // Only this branch resets the flags, so the next resume does nothing unless they are
            // set again. After a full rebuild they stay as they were.
            EventRegistry.initialized = false;
            EventRegistry.loaded = false;
            EventRegistry.entries.clear();
        }
    }
}
