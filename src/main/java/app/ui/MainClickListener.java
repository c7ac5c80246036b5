/*
 * Handles three clicks on the event pager, chosen by action. Action 0 toggles list and grid layout
 * for every category page and stores the choice as a preference. Action 1 opens the event editor
 * for the current page. Any other value opens category management through the host's result
 * launcher.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.sollelor.bigdays.ui.activity.CategoryManageActivity;
import cn.sollelor.bigdays.ui.activity.EventEditActivity;

public final class MainClickListener implements View.OnClickListener {

    public final int action;
    public final EventPagerFragment host;

    public MainClickListener(EventPagerFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    public void onClick(View v) {
        switch (action) {
            case 0: {
                host.gridLayout = !host.gridLayout; // 修改布局方式
                // Stored as "1" for grid and "0" for list.
                host.settings.dbHelper.setPreference("event_list_grid_layout", host.gridLayout ? "1" : "0");
                for (Fragment fragment : host.pages) {
                    CategoryEventsFragment categoryEventsFragment = (CategoryEventsFragment) fragment;
                    // Set on every page, including ones without a view yet, so onCreateView uses the new
                    // layout when it builds them.
                    categoryEventsFragment.layoutType = host.gridLayout ? 2 : 1;
                    // A page with no view yet has no RecyclerView or adapter to update; it picks
                    // up its new layoutType when its view is created.
                    if (categoryEventsFragment.rootView == null) {
                        continue;
                    }
                    // The layout manager and the adapter's view type are switched together, to
                    // grid (2) or list (1).
                    if (categoryEventsFragment.layoutType == 2) {
                        categoryEventsFragment.recyclerView.setLayoutManager(categoryEventsFragment.gridLayoutManager);
                        categoryEventsFragment.adapter.setViewType(2);
                        continue;
                    }
                    categoryEventsFragment.recyclerView.setLayoutManager(categoryEventsFragment.linearLayoutManager);
                    categoryEventsFragment.adapter.setViewType(1);
                }
                break;
            }
            case 1: {
                Intent intent = new Intent(host.context, EventEditActivity.class);
                // The page at currentPage decides the extras: only a category page (type 0) passes
                // its client ID as the category.
                CategoryEventsFragment fragment = (CategoryEventsFragment) host.pages.get(host.currentPage);
                if (fragment.categoryType == 0) {
                    intent.putExtra("category", fragment.categoryClientId);
                }
                host.startActivity(intent);
                break;
            }
            default: {
                Intent intent = new Intent(host.context, CategoryManageActivity.class);
                // Launched for a result rather than with startActivity, so the host can react when
                // category management closes.
                host.resultLauncher.launch(intent);
                break;
            }
        }
    }
}
