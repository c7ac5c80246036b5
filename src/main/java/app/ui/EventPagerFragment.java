/*
 * Builds the event tab screen. onCreateView reads the grid-or-list preference, adds title bar
 * buttons and posts a MainSetupTask to the main thread. refreshTabs builds a list of tab titles
 * and a list of pages whose order must stay in step. currentPage survives recreation through the
 * saved-state bundle and is passed to the pager task after each rebuild. onResume reads the static
 * flags in EventRegistry to choose between a full rebuild, reloading single pages or doing
 * nothing, and then clears them.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import widget.TitleBar;
import app.daydb.DayStore;
import app.daydb.EventStore;
import app.callback.UiDispatchTask;
import cn.sollelor.bigdays.R;
import event.model.EventRegistry;
import event.model.EventSettings;

/**
 * Tab host that shows two fixed event pages, then one page per category. refreshTabs rebuilds it;
 * onResume reloads only the pages that were flagged.
 */
public class EventPagerFragment extends Fragment {
    public Context context;
    public int currentPage;
    public DayStore eventSource;
    public boolean gridLayout;
    public TabLayout tabLayout;
    public TabLayoutMediator tabMediator;
    public View view;
    public ViewPager2 viewPager;
    public EventStore settings;
    /**
     * Registered in the constructor because AndroidX requires registerForActivityResult to be
     * called before the fragment is created.
     */
    public final ActivityResultLauncher<Intent> resultLauncher;
    public final ArrayList<Fragment> pages = new ArrayList<>();

    public EventPagerFragment() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ActivityResultCallback<ActivityResult> callback = new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // Only a result holding RESULT_OK rebuilds the tabs. Any other result leaves the current
                // tabs and pages as they are.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    refreshTabs();
                }
            }
        };
        resultLauncher = registerForActivityResult(contract, callback);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState. Without it the pager starts on page 0.
            this.currentPage = savedInstanceState.getInt("eventPagerCurrentItem", 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.view = layoutInflater.inflate(R.layout.fragment_pager_event, viewGroup, false);
        this.context = requireContext();
        this.eventSource = new DayStore(this.context, 0);
        this.settings = new EventStore(this.context, 2);
        String layoutSetting = this.settings.dbHelper.getPreference("event_list_grid_layout");
        // A missing preference or "0" means list layout. Any other stored value, such as "1",
        // selects grid layout.
        this.gridLayout = layoutSetting != null && !layoutSetting.equals("0");
        TitleBar titleBar = new TitleBar(getActivity(),
                this.view.findViewById(R.id.toolbar), getString(R.string.event_list_title), false);
        MainClickListener addListener = new MainClickListener(this, 1);
        LayoutInflater titleInflater = titleBar.inflater;
        ViewGroup actionContainer = titleBar.actionContainer;
        ImageView addView = (ImageView) titleInflater.inflate(R.layout.layout_action_bar_btn, actionContainer, false);
        addView.setImageResource(R.drawable.icon_action_add);
        addView.setOnClickListener(addListener);
        actionContainer.addView(addView);
        MainClickListener kindListener = new MainClickListener(this, 0);
        ImageView kindView = (ImageView) titleInflater.inflate(R.layout.layout_action_bar_btn, actionContainer, false);
        kindView.setImageResource(R.drawable.icon_action_kind);
        kindView.setOnClickListener(kindListener);
        actionContainer.addView(kindView);
        ((LinearLayout) this.view.findViewById(R.id.layout_header_filler)).setOnClickListener(new MainClickListener(this, 2));
        // Posted rather than run here, so the task runs on a later main-thread message, after this
        // method has returned the inflated view.
        new Handler(Looper.getMainLooper()).post(new MainSetupTask(this, 0));
        return this.view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Same key that onCreate reads back when the fragment is recreated.
        outState.putInt("eventPagerCurrentItem", this.currentPage);
    }

    /**
     * Rebuilds tabs and pages from the current category list. Titles and pages are added in the
     * same order, with the fixed pages first and then categories as getCategories returns them,
     * because TabConfigurator looks up titles by page position. With three categories, both lists
     * hold five entries.
     */
    public final void refreshTabs() {
        TabLayoutMediator mediator = this.tabMediator;
        if (mediator != null) {
            // Detaching the old mediator first stops it from driving the same TabLayout and
            // ViewPager2 alongside the new one.
            mediator.detach();
        }
        ArrayList<EventSettings> kindList = this.eventSource.getCategories();
        // 2 for grid and 1 for list, passed unchanged to every page.
        final int layout = this.gridLayout ? 2 : 1;
        final ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.calendar_important_days_title));
        tabs.add(getString(R.string.event_list_my_days_title));
        for (EventSettings kind : kindList) {
            tabs.add(kind.name);
        }
        this.tabMediator = new TabLayoutMediator(this.tabLayout, this.viewPager, new TabConfigurator(this, tabs));
        // Read before the pages are rebuilt and handed to the posted pager task as the page to
        // reselect.
        int positionToSelect = this.currentPage;
        this.pages.clear();
        // Types 1 and 2 are the fixed pages and have no category. Category pages use type 0 plus
        // the category name, which onResume matches against changed ids.
        this.pages.add(new CategoryEventsFragment(1, null, layout));
        this.pages.add(new CategoryEventsFragment(2, null, layout));
        for (EventSettings kind : kindList) {
            this.pages.add(new CategoryEventsFragment(0, kind.clientId, layout));
        }
        new Handler(Looper.getMainLooper()).post(new MainPagerTask(this, positionToSelect, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (EventRegistry.reloadAll) {
            refreshTabs();
        } else if (EventRegistry.reloadHome || !EventRegistry.changedCategories.isEmpty()) {
            // Page 0 reloads only when reloadHome is set; page 1 reloads in every case.
            boolean reloadFirstPage = EventRegistry.reloadHome;
            // Copied to an array before looping, because the set is cleared at the end of this
            // method.
            String[] ids = EventRegistry.changedCategories.toArray(new String[0]);
            // Relies on refreshTabs having filled pages. Indexes 0 and 1 are the fixed pages.
            if (reloadFirstPage) {
                ((CategoryEventsFragment) this.pages.get(0)).loadEvents();
            }
            ((CategoryEventsFragment) this.pages.get(1)).loadEvents();
            for (String id : ids) {
                // Starts at 2 to skip the fixed pages. Each changed id is checked against every
                // category page.
                for (int i = 2; i < this.pages.size(); i++) {
                    CategoryEventsFragment fragment = (CategoryEventsFragment) this.pages.get(i);
                    // A page matches when it is a type 0 category page whose categoryClientId
                    // equals the changed id.
                    if (fragment.categoryType.intValue() == 0 && fragment.categoryClientId.equals(id)) {
                        fragment.loadEvents();
                    }
                }
            }
        }
        // After a full rebuild or a reload the flags are reset, so the next resume does nothing
        // unless they are set again.
        EventRegistry.reloadAll = false;
        EventRegistry.reloadHome = false;
        EventRegistry.changedCategories.clear();
    }

    /** Titles each tab from the list built with the pages, then gives its view side margins. */
    public static final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
        public final EventPagerFragment fragment;
        public final ArrayList<String> tabs;

        public TabConfigurator(EventPagerFragment fragment, ArrayList<String> tabs) {
            this.fragment = fragment;
            this.tabs = tabs;
        }

        @Override
        public void onConfigureTab(TabLayout.Tab tab, int position) {
            // position indexes the titles list that refreshTabs built alongside the pages.
            tab.setText(tabs.get(position));
            fragment.tabLayout.post(new UiDispatchTask(15, this, tab));
        }
    }
}
