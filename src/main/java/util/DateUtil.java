/*
 * Combines calendar arithmetic, label lookups and app hooks. Day counts go through epochDay, which
 * rebuilds a date's year, month and day in UTC so that the time of day and daylight-saving shifts
 * never change the count; formatElapsed builds on daysBetween and monthsBetween. Weekday and mood
 * lookups index fixed resource arrays, and afterLogin and afterLogout end in the same widget
 * refresh broadcast.
 */
package util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import cn.sollelor.bigdays.R;
import lunar.LunarCalendar;

/** Dates, weekdays, moods and the hooks run around start, login and logout. */
public final class DateUtil {
    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday 1 through Saturday 7.
     */
    private static final int[] WEEK_TEXT = {R.string.week_sun, R.string.week_mon, R.string.week_tue,
            R.string.week_wed, R.string.week_thu, R.string.week_fri, R.string.week_sat};
    // mood states 1 (best) … 5 (worst)
    private static final int[] MOOD_TEXT = {R.string.mood_text_excellent, R.string.mood_text_good,
            R.string.mood_text_neutral, R.string.mood_text_bad, R.string.mood_text_terrible};
    /**
     * The three mood arrays share the same order, so index mood - 1 picks matching text and icons;
     * a mood outside 1-5 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] MOOD_ICON = {R.drawable.mood_excellent_grey, R.drawable.mood_good_grey,
            R.drawable.mood_neutral_grey, R.drawable.mood_bad_grey, R.drawable.mood_terrible_grey};
    private static final int[] MOOD_ACTIVE_ICON = {R.drawable.mood_excellent, R.drawable.mood_good,
            R.drawable.mood_neutral, R.drawable.mood_bad, R.drawable.mood_terrible};

    /** SimpleDateFormat in the default locale and time zone. */
    public static String format(Date date, String pattern) {
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The weekday, e.g. "星期一". */
    public static String getWeekText(Context context, Calendar calendar) {
        return context.getString(WEEK_TEXT[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /** Sets the time of day to midnight. */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Calendar days from start to end (negative when end is earlier); the time of day is ignored. */
    public static int daysBetween(Calendar start, Calendar end) {
        // For example, 1 March to 28 February of the same non-leap year gives -1.
        return (int) (epochDay(end) - epochDay(start));
    }

    private static long epochDay(Calendar c) {
        // UTC midnight of the same fields is a whole number of days, so the division is exact: 2
        // January 1970 gives 1.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }

    /** (years × 12) + months between the two dates' months, day ignored. */
    public static int monthsBetween(Calendar start, Calendar end) {
        // For example, November 2023 to February 2024 is 12 + 1 - 10 = 3; Calendar's 0-based
        // months cancel out.
        return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    }

    /**
     * The distance between the two dates in whole months (unit Calendar.MONTH) or years
     * (Calendar.YEAR), with "+days" when days remain: "3个月+5", "1年".
     */
    public static String formatElapsed(Calendar next, Calendar today, int unit) {
        // The earlier date is cloned before clearTime, so neither caller's Calendar is changed;
        // the later one is only read.
        Calendar from = (Calendar) (next.before(today) ? next : today).clone();
        Calendar to = next.before(today) ? today : next;
        clearTime(from);
        int count = unit == Calendar.YEAR ? to.get(Calendar.YEAR) - from.get(Calendar.YEAR) : monthsBetween(from, to);
        Calendar mark = (Calendar) from.clone();
        // Calendar.add clamps to the month's last day, so 31 January plus 1 month is 28 February
        // in a non-leap year.
        mark.add(unit, count);
        // An overshoot means the last unit is not complete: 31 January to 5 March gives count 2, a
        // mark of 31 March and -26 days, so count drops to 1.
        if (daysBetween(mark, to) < 0) {
            count--;
            mark = (Calendar) from.clone();
            mark.add(unit, count);
        }
        // The rest then runs from 28 February to 5 March, which is 5 days and gives 1个月+5; a zero
        // rest adds nothing.
        int rest = daysBetween(mark, to);
        return count + (unit == Calendar.YEAR ? "年" : "个月") + (rest > 0 ? "+" + rest : "");
    }

    /** The weekday and the lunar date, e.g. "星期一 癸卯年冬月二十". */
    public static String getLunarDate(Context context, Calendar calendar) {
        return getWeekText(context, calendar) + " " + LunarCalendar.getLunarText(calendar);
    }

    /** The name of mood state 1-5. */
    public static String getMoodText(Context context, int mood) {
        return context.getString(MOOD_TEXT[mood - 1]);
    }

    /** The plain (grey) icon of mood state 1-5. */
    public static int getMoodIconRes(int mood) {
        return MOOD_ICON[mood - 1];
    }

    /** The coloured icon of mood state 1-5, shown when it is chosen. */
    public static int getMoodActiveIconResId(int mood) {
        return MOOD_ACTIVE_ICON[mood - 1];
    }

    /** Whether every permission is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** At start: builds the lunar tables once, so the first list does not wait for them. */
    public static void init(Context context) {
        // The result is discarded; only the call matters.
        LunarCalendar.toLunar(2000, 0, 1);
    }

    /** After login has synced the data: the home-screen widgets show the new data. */
    public static void afterLogin(Activity activity) {
        updateWidgets(activity);
    }

    /** After logout has cleared the account's data: the home-screen widgets show what is left. */
    public static void afterLogout(Activity activity) {
        updateWidgets(activity);
    }

    private static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Only providers from this app's package are refreshed; all others are skipped.
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(context.getPackageName())) {
                // The explicit component sends the update to that provider with all of its placed
                // widget ids; with none placed, the id array is empty.
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
                context.sendBroadcast(intent);
            }
        }
    }
}
