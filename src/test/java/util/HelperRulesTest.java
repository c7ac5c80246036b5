/*
 * Checks helper rules through concrete values: lunar and solar conversion with a leap month,
 * calendar-day differences and elapsed text, the password hash, clickable link text and the
 * TitleBar back button.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Calendar;

import cn.sollelor.bigdays.R;
import lunar.LunarCalendar;
import widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    @Test
    public void lunarConversionBothWaysWithLeapMonth() {
        // 2023 has a leap second month; its first day is 2023-03-22
        assertEquals(2, LunarCalendar.getLeapMonth(2023));
        // toLunar takes a zero-based month and returns year, month, day and a leap flag; here
        // 2023-03-22 is day 1 of the leap second month.
        assertArrayEquals(new int[]{2023, 2, 1, 1}, LunarCalendar.toLunar(2023, Calendar.MARCH, 22));
        // The last argument of toSolar chooses the leap month or the ordinary month, and the
        // result's month is one-based.
        assertArrayEquals(new int[]{2023, 3, 22}, LunarCalendar.toSolar(2023, 2, 1, true));
        // the ordinary second month a month earlier, and Spring Festival 2024
        assertArrayEquals(new int[]{2023, 2, 20}, LunarCalendar.toSolar(2023, 2, 1, false));
        // 2024-02-10 is the first day of the first lunar month and is not a leap month.
        assertArrayEquals(new int[]{2024, 1, 1, 0}, LunarCalendar.toLunar(2024, Calendar.FEBRUARY, 10));
        // one month after the ordinary second month is the leap one
        assertArrayEquals(new int[]{2023, 2, 1, 1}, LunarCalendar.addMonths(false, 2023, 2, 1, 1));
        // The text form shows the year name, the leap second month and day one.
        assertEquals("癸卯年闰二月初一", LunarCalendar.getLunarText(2023, Calendar.MARCH, 22));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        a.set(2023, Calendar.DECEMBER, 31, 23, 30);
        b.set(2024, Calendar.JANUARY, 1, 0, 10);
        // Only 40 minutes pass, but midnight is crossed, so the count is one day. Swapping the
        // arguments gives -1.
        assertEquals(1, DateUtil.daysBetween(a, b));
        assertEquals(-1, DateUtil.daysBetween(b, a));
        a.set(2024, Calendar.JANUARY, 31, 8, 0);
        b.set(2024, Calendar.MARCH, 1, 7, 0);
        // 2024 is a leap year: Jan 31 to Feb 29 is 29 days, and one more reaches Mar 1, giving 30.
        assertEquals(30, DateUtil.daysBetween(a, b));
        // Jan 31 plus one month lands on Feb 29, and one more day reaches Mar 1, so the text reads
        // one month plus 1.
        assertEquals("1个月+1", DateUtil.formatElapsed(b, a, Calendar.MONTH));
    }

    @Test
    public void hashIsLowerCaseMd5Hex() {
        // This is the known MD5 digest of "abc", written in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
        // encodePassword must give exactly the same hash for a password, including a non-ASCII
        // one.
        assertEquals(HashUtil.hash("密码"), AppInfo.encodePassword("密码"));
    }

    @Test
    public void linkTextOpensWebActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Spanned link = (Spanned) AppInfo.buildLinkText(app, "《用户协议》", "https://app.example/terms.html", true);
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // Clicking the single span starts WebActivity and passes the URL as the "url" extra.
        spans[0].onClick(new TextView(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.sollelor.bigdays.ui.activity.WebActivity", started.getComponent().getClassName());
        assertEquals("https://app.example/terms.html", started.getStringExtra("url"));
    }

    @Test
    public void titleBarBackRunsListenerElseFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.layout_action_bar);
        TitleBar bar = new TitleBar(activity, "标题");
        boolean[] called = {false};
        // With a listener set, back runs only that listener and the activity stays open.
        bar.backClickListener = v -> called[0] = true;
        activity.findViewById(R.id.action_bar_left_btn).performClick();
        assertTrue(called[0]);
        assertFalse(activity.isFinishing());
        // With no listener, back falls back to finishing the activity.
        bar.backClickListener = null;
        activity.findViewById(R.id.action_bar_left_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
