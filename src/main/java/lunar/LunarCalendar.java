/*
 * Thin layer over the lunar library that converts between solar and lunar dates and builds Chinese
 * date labels. The library marks a leap month with a negative month number; this class turns that
 * into a positive month plus a separate leap flag, and reverses it by negating the month when the
 * flag holds for that year.
 */
package lunar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * Chinese lunar calendar, 1900-2099 as the date picker offers; the conversion is done by the
 * cn.6tail:lunar library. Lunar dates are {year, month 1-12, day, leap 0/1}.
 */
public final class LunarCalendar {
    /** Month names without "月": 正 … 腊. */
    public static final String[] monthNames = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * Indexed by day / 10: 初 for days 1-9, 十 for 11-19 and 廿 for 21-29.
     */
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** Solar date (0-based month) to {lunarYear, lunarMonth 1-12, day, leap 0/1}. */
    public static int[] toLunar(int year, int month0, int day) {
        // month0 + 1 turns the Calendar month into the library's 1-based month.
        Lunar lunar = Solar.fromYmd(year, month0 + 1, day).getLunar();
        int month = lunar.getMonth();
        // A leap fourth month comes back as -4 and is stored as {year, 4, day, 1}.
        return new int[]{lunar.getYear(), Math.abs(month), lunar.getDay(), month < 0 ? 1 : 0};
    }

    /** Lunar date to {year, month 1-based, day}. A leap flag on a month with no leap is dropped. */
    public static int[] toSolar(int year, int month, int day, boolean leap) {
        boolean isLeap = leap && getLeapMonth(year) == month;
        Solar solar = Lunar.fromYmd(year, isLeap ? -month : month, day).getSolar();
        return new int[]{solar.getYear(), solar.getMonth(), solar.getDay()};
    }

    /** The month the leap month follows in this lunar year, 0 when there is none. */
    public static int getLeapMonth(int year) {
        return LunarYear.fromYear(year).getLeapMonth();
    }

    /** 29 or 30. */
    public static int getMonthDays(int year, int month, boolean leap) {
        // Same leap check as toSolar, so a flag on a month that is not the leap month gives that
        // ordinary month's length.
        boolean isLeap = leap && getLeapMonth(year) == month;
        return LunarMonth.fromYm(year, isLeap ? -month : month).getDayCount();
    }

    /** Adds n lunar months, leap months counted; a day past the new month's end becomes its last day. */
    public static int[] addMonths(boolean leap, int year, int month, int day, int n) {
        boolean isLeap = leap && getLeapMonth(year) == month;
        LunarMonth next = LunarMonth.fromYm(year, isLeap ? -month : month).next(n);
        // For example, day 30 moved into a 29-day month comes out as day 29; the leap flag is read
        // from the target month.
        return new int[]{next.getYear(), Math.abs(next.getMonth()), Math.min(day, next.getDayCount()), next.isLeap() ? 1 : 0};
    }

    /** 初一 … 三十. */
    public static String getDayName(int day) {
        // Whole tens give 初十, 二十 and 三十; other days pair a tens prefix with a unit, so 21 is 廿一
        // and 15 is 十五.
        if (day % 10 == 0) {
            return (day == 10 ? "初" : day == 20 ? "二" : "三") + "十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[day % 10];
    }

    /** The year's wheel label, e.g. "2024甲辰年". */
    public static String getYearName(int year) {
        return year + LunarYear.fromYear(year).getGanZhi() + "年";
    }

    /** The lunar month and day of a solar date, e.g. "闰四月初一". */
    public static String getLunarDay(Calendar calendar) {
        int[] lunar = toLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // lunar[1] - 1 indexes monthNames, so month 12 gives 腊.
        return (lunar[3] == 1 ? "闰" : "") + monthNames[lunar[1] - 1] + "月" + getDayName(lunar[2]);
    }

    /** The full lunar text of a solar date (0-based month), e.g. "甲辰年闰四月初一". */
    public static String getLunarText(int year, int month0, int day) {
        int[] lunar = toLunar(year, month0, day);
        // The cyclical name comes from the lunar year, which for a date before the lunar new year
        // is the previous solar year.
        return LunarYear.fromYear(lunar[0]).getGanZhi() + "年" + (lunar[3] == 1 ? "闰" : "") + monthNames[lunar[1] - 1] + "月" + getDayName(lunar[2]);
    }

    /**
     * Reads the year, 0-based month and day from the Calendar and calls the overload above.
     */
    public static String getLunarText(Calendar calendar) {
        return getLunarText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
