/*
 * Checks that tapping a bottom tab on the main screen shows that tab's tagged fragment and hides
 * the others, sets the tab text colours, and that both survive activity recreation. assertShown is
 * the shared check across the three known tags.
 */
package cn.sollelor.bigdays.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.ui.EventPagerFragment;
import app.ui.MoodCalendarFragment;
import cn.sollelor.bigdays.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tag given must map to an added, visible fragment of the expected class. Every other tag
     * must have no fragment yet or a hidden one.
     */
    private static void assertShown(MainActivity activity, String tag, Class<? extends Fragment> type) {
        FragmentManager fm = activity.getSupportFragmentManager();
        for (String other : new String[]{"tag_fragment_event", "tag_fragment_mood", "tag_fragment_me"}) {
            Fragment fragment = fm.findFragmentByTag(other);
            if (other.equals(tag)) {
                assertTrue(type.isInstance(fragment));
                assertTrue(fragment.isAdded() && !fragment.isHidden());
            } else {
                // A null fragment counts as not shown, so tabs that were never opened pass this
                // check.
                assertTrue(fragment == null || fragment.isHidden());
            }
        }
    }

    @Test
    public void tabTapShowsThatTabsFragmentAndSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertShown(activity, "tag_fragment_event", EventPagerFragment.class);

        activity.findViewById(R.id.navTab2).performClick();
        // Idles the main looper so the work posted by the tap has run before the fragments are
        // checked.
        ShadowLooper.idleMainLooper();

        assertShown(activity, "tag_fragment_mood", MoodCalendarFragment.class);
        // The selected tab's text takes colorPrimary, and unselected tabs take color_unselected.
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.tabText2)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.color_unselected), ((TextView) activity.findViewById(R.id.tabText1)).getCurrentTextColor());

        // recreate() yields a new instance, and the mood tab must still be shown and highlighted
        // there, rather than the event tab that a fresh start shows.
        MainActivity recreated = controller.recreate().get();
        assertFalse(recreated == activity);
        assertShown(recreated, "tag_fragment_mood", MoodCalendarFragment.class);
        assertEquals(recreated.getColor(R.color.colorPrimary), ((TextView) recreated.findViewById(R.id.tabText2)).getCurrentTextColor());
    }
}
