/*
 * Checks that the profile fragment, hosted in a bare activity, shows how much of the current year
 * remains and that its tool and feedback rows launch the right screens. The fragment is added with
 * commitNow and the main looper is idled, so its view exists and posted work has run before any
 * view is read. The expected figures are derived from LocalDate.now rather than fixed values, and
 * the started-activity record is drained in click order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.ToolDateRetireActivity;
import cn.sollelor.bigdays.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, and a
     * missing id gives a NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsTheYearLeftAndOpensTools() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProfileFragment fragment = new ProfileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.getView();

        // The fragment reads the clock itself, so the numbers are checked against today's date.
        LocalDate today = LocalDate.now();
        int length = today.lengthOfYear();
        // Today counts as a remaining day: on 1 January of a 365-day year this gives 365 - 1 + 1 =
        // 365, and on 31 December it gives 1.
        int left = length - today.getDayOfYear() + 1;
        assertEquals(today.getYear() + "年剩余", text(root, R.id.profile_year_title_text_view));
        assertEquals(left + "天", text(root, R.id.profile_year_surplus_text_view));
        // The ratio is scaled to one decimal, rounding half up, so 1 day left of 365 gives
        // 0.0027397 × 100 = 0.27397, shown as 0.3%, and a full year gives 100.0%.
        assertEquals(new BigDecimal((double) left / length).multiply(BigDecimal.valueOf(100)).setScale(1, RoundingMode.HALF_UP) + "%",
                text(root, R.id.profile_year_surplus_rate_text_view));
        ProgressBar bar = root.findViewById(R.id.profile_year_progress_bar);
        assertEquals(length, bar.getMax());
        // Progress counts the days already passed, so progress plus left always equals the
        // maximum.
        assertEquals(today.getDayOfYear() - 1, bar.getProgress());

        root.findViewById(R.id.blue_election_button).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's launch is read
        // before the next click.
        assertEquals(ToolDateRetireActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.profile_feature_feedback_layout).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
        // The expected query ends with the version the build reports, so the check holds across
        // version bumps.
        String version = util.AppInfo.getVersionName(activity);
        assertEquals("http://www.feedback-site.example/b/feedback/?product=4&submit_bg=42DDBE&submit_color=ffffff&version=" + version,
                feedback.getStringExtra("url"));
    }
}
