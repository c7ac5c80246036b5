/*
 * Main screen with three bottom tabs. Each NavTab binds a tag, two icons, the tab's views and one
 * fragment: the event pager, the mood calendar or the profile. switchTab hides the shown fragment,
 * shows or adds the chosen one under its tag, and recolors every tab. The current tag goes into
 * the saved state, so after re-creation the fragments are found by tag instead of being built
 * again. onCreate also clears the EventRegistry reload flags and changed categories that
 * EventEditActivity and LoginActivity set.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.DispatchClickListener;
import app.ui.EventPagerFragment;
import app.ui.MoodCalendarFragment;
import app.ui.ProfileFragment;

import cn.sollelor.bigdays.R;

import event.model.EventRegistry;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Static flag set true in onCreate and false in finish().
     */
    public static boolean isForeground = false;
    public final ArrayList<NavTab> tabs = new ArrayList<>();

    public FragmentManager fragmentManager;
    public Fragment currentFragment;

    /**
     * Selects the events tab on a first launch; on re-creation it is replaced by the saved tag.
     */
    public String currentTag = "tag_fragment_event";

    public int unselectedColor, selectedColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForeground = true;
        // All pending change flags are cleared when this screen is built.
        EventRegistry.reloadAll = false;
        EventRegistry.reloadHome = false;
        EventRegistry.changedCategories.clear();
        setContentView(R.layout.activity_main);

        unselectedColor = getColor(R.color.color_unselected);
        selectedColor = getColor(R.color.colorPrimary);

        fragmentManager = getSupportFragmentManager();

        Fragment eventFragment = null;
        Fragment moodFragment = null;
        Fragment meFragment = null;

        // After re-creation the fragment manager has already restored the fragments under their
        // tags. Reusing them avoids adding a second copy under the same tag.
        if (savedInstanceState != null) {
            eventFragment = fragmentManager.findFragmentByTag("tag_fragment_event");
            moodFragment = fragmentManager.findFragmentByTag("tag_fragment_mood");
            meFragment = fragmentManager.findFragmentByTag("tag_fragment_me");
            currentTag = savedInstanceState.getString("current_nav_tag");
            // Recovered so that switchTab can hide the fragment that was shown before re-creation.
            currentFragment = fragmentManager.findFragmentByTag(currentTag);
        }

        tabs.add(new NavTab("tag_fragment_event",
                R.drawable.ic_home_unselected,
                R.drawable.ic_home_selected,
                findViewById(R.id.navTab1),
                findViewById(R.id.tabIcon1),
                findViewById(R.id.tabText1),
                eventFragment == null ? new EventPagerFragment() : eventFragment));
        tabs.add(new NavTab("tag_fragment_mood",
                R.drawable.ic_mood_unselected,
                R.drawable.ic_mood_selected,
                findViewById(R.id.navTab2),
                findViewById(R.id.tabIcon2),
                findViewById(R.id.tabText2),
                moodFragment == null ? new MoodCalendarFragment() : moodFragment));
        tabs.add(new NavTab("tag_fragment_me",
                R.drawable.ic_me_unselected,
                R.drawable.ic_me_selected,
                findViewById(R.id.navTab3),
                findViewById(R.id.tabIcon3),
                findViewById(R.id.tabText3),
                meFragment == null ? new ProfileFragment() : meFragment));

        switchTab(currentTag);

    }

    /**
     * Every tab is visited: the matching one is selected and the rest are unselected. An unknown
     * tag leaves all tabs unselected and the fragments unchanged. Picking the shown tab hides and
     * shows the same fragment in one transaction, so it stays visible.
     */
    public final void switchTab(String tag) {
        for (NavTab tab : tabs) {
            if (tag.equals(tab.tag)) {
                tab.updateTabAppearance(true);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (currentFragment != null)
                    ft.hide(currentFragment);
                if (tab.fragment.isAdded())
                    ft.show(tab.fragment);
                else
                    ft.add(R.id.nav_fragment_container, tab.fragment, tab.tag);
                currentFragment = tab.fragment;
                currentTag = tab.tag;
                ft.commit();
            } else {
                tab.updateTabAppearance(false);
            }
        }
    }

    /**
     * Inner class, so updateTabAppearance can use the activity's selectedColor and
     * unselectedColor.
     */
    public final class NavTab {

        public final String tag;
        public final int unselectedIconRes;
        public final int selectedIconRes;

        public final ImageView icon;
        public final TextView label;
        public final Fragment fragment;
        public final MainActivity mainActivity = MainActivity.this;

        public NavTab(String tag,
                      int unselectedIconRes,
                      int selectedIconRes,
                      LinearLayout container,
                      ImageView icon,
                      TextView label,
                      Fragment fragment) {
            this.tag = tag;
            this.unselectedIconRes = unselectedIconRes;
            this.selectedIconRes = selectedIconRes;
            this.icon = icon;
            this.label = label;
            this.fragment = fragment;
            // The container's click goes to a DispatchClickListener with id 3 and this tab.
            container.setOnClickListener(new DispatchClickListener(3, this));
        }

        /**
         * The icon is swapped and tinted with the same color as the label, so both change
         * together.
         */
        public void updateTabAppearance(boolean selected) {
            if (selected) {
                icon.setImageResource(selectedIconRes);
                icon.setColorFilter(selectedColor);
                label.setTextColor(selectedColor);
            } else {
                icon.setImageResource(unselectedIconRes);
                icon.setColorFilter(unselectedColor);
                label.setTextColor(unselectedColor);
            }
        }

    }

    @Override
    public final void finish() {
        isForeground = false;
        super.finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same "current_nav_tag" key to restore the selected tab.
        outState.putString("current_nav_tag", currentTag);
    }

}
