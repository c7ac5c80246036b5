/*
 * Holds one recurring event and works out when it next falls due. getNextDate steps forward from
 * startDate by whole multiples of interval, in days, weeks, months or years, and counts months and
 * years on the lunar calendar when dateType is 2. It caches the result in nextDate, and
 * getDaysUntil reads that cache after calling it. getImageUri maps imageUrl to a cached file, an
 * http address or a bundled asset, and setImageUrl puts a bundled default in place of null.
 * getTextColorValue parses textColor as hex.
 */
package event.model;

import android.content.Context;
import android.net.Uri;

import util.HashUtil;

import java.io.File;
import java.util.Calendar;

import lunar.LunarCalendar;

import util.DateUtil;

public final class RecurringEvent {
    public long id;
    public long eventId;
    public String clientId;
    public String category;
    public String name;
    // 1 counts in solar dates, 2 in lunar dates
    public int dateType;
    public Calendar startDate;
    /**
     * Cached result of getNextDate. It is null until the first call and is returned unchanged
     * after that.
     */
    public Calendar nextDate;
    // 0 no repeat, 1 daily, 2 weekly, 3 monthly, 4 yearly
    public int repeatMode;
    /**
     * Number of repeatMode units between occurrences. getNextDate divides by it when the event
     * repeats, so it must be non-zero there.
     */
    public int interval;
    public boolean atHome;
    public String textColor;
    public String imageUrl;
    public boolean deleted;

    /**
     * Returns a copy, so a caller that changes the Calendar cannot alter startDate.
     */
    public final Calendar getStartDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(this.startDate.getTimeInMillis());
        return instance;
    }

    // Works out the first occurrence on or after today and caches it in nextDate.
    public final Calendar getNextDate() {
        if (this.nextDate != null) {
            return this.nextDate;
        }
        // Today at midnight. A start later today therefore still counts as ahead and is returned
        // unchanged, and a step that lands on today counts as upcoming.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // These arrays are filled only for lunar events; the solar branches never read them.
        int[] todayLunar = new int[4];
        int[] startLunar = new int[4];
        if (this.dateType == 2) {
            todayLunar = LunarCalendar.toLunar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            startLunar = LunarCalendar.toLunar(this.startDate.get(Calendar.YEAR), this.startDate.get(Calendar.MONTH), this.startDate.get(Calendar.DAY_OF_MONTH));
        }
        this.nextDate = Calendar.getInstance();
        // Starts as a copy of startDate, so every result keeps the start's time of day.
        this.nextDate.setTimeInMillis(this.startDate.getTimeInMillis());
        int mode = this.repeatMode;
        // With no repeat, or a start in the future, the result is the start date. Modes 3 and 4
        // also return the start date when dateType is neither 1 nor 2.
        if (mode != 0 && today.getTimeInMillis() >= this.startDate.getTimeInMillis()) {
            if (mode != 1 && mode != 2) {
                if (mode == 3) {
                    if (this.dateType == 1) {
                        int months = DateUtil.monthsBetween(this.startDate, today);
                        int step = this.interval;
                        // Rounds up. For example, 5 months with interval 2 gives periods 3 and
                        // adds 6 months. If that still lands before today, for instance because
                        // today's day of month is past the start's, one more interval is added
                        // below.
                        int periods = (months / step) + (months % step > 0 ? 1 : 0);
                        this.nextDate.add(Calendar.MONTH, step * periods);
                        if (this.nextDate.getTimeInMillis() < today.getTimeInMillis()) {
                            // Recomputing from startDate keeps Calendar's end-of-month clamping
                            // from compounding. A start on the 31st plus one month lands on
                            // February's last day, and another month from there gives the 28th or
                            // 29th of March, while adding two months to the start gives the 31st
                            // of March.
                            this.nextDate.setTimeInMillis(this.startDate.getTimeInMillis());
                            this.nextDate.add(Calendar.MONTH, periods * this.interval + this.interval);
                        }
                    } else if (this.dateType == 2) {
                        // The code reads each toLunar array as year, month and day, with a leap
                        // flag at index 3 that it compares against getLeapMonth.
                        int startYear = startLunar[0];
                        int startMonth = startLunar[1];
                        boolean startLeap = startLunar[3] != 0;
                        int todayYear = todayLunar[0];
                        int todayMonth = todayLunar[1];
                        boolean todayLeap = todayLunar[3] != 0;
                        int startLeapMonth = LunarCalendar.getLeapMonth(startYear);
                        int todayLeapMonth = LunarCalendar.getLeapMonth(todayYear);
                        int months;
                        // Same lunar year: the count is the month difference, plus one when the
                        // year's leap month lies strictly between the two months, when the start
                        // is in the non-leap copy of the leap month, or when today is in the leap
                        // copy.
                        if (startYear == todayYear) {
                            months = todayMonth - startMonth;
                            if ((startLeapMonth > startMonth && startLeapMonth < todayMonth) || (startMonth == startLeapMonth && !startLeap) || (todayMonth == startLeapMonth && todayLeap)) {
                                months++;
                            }
                        } else {
                            // Different years: the count is the months left after the start month
                            // in its year (one more if that year's leap month comes later), then
                            // 12 or 13 for each whole year between, then today's month number,
                            // plus one if today's year has its leap month before today's month or
                            // today is in it. Example: start at month 10 in a year without a leap
                            // month, today at month 3 two years on, and a middle year with a leap
                            // month gives 2 + 13 + 3 = 18.
                            int count = 12 - startMonth;
                            if (startLeapMonth > startMonth && !startLeap) {
                                count++;
                            }
                            // whole lunar years in between, with 13 months when they have a leap month
                            for (int k = 1; k < todayYear - startYear; k++) {
                                if (LunarCalendar.getLeapMonth(startYear + k) == 0) {
                                    count += 12;
                                } else {
                                    count += 13;
                                }
                            }
                            int total = count + todayMonth;
                            months = (todayLeapMonth == todayMonth && todayLeap) || (todayLeapMonth > 0 && todayLeapMonth < todayMonth) ? total + 1 : total;
                        }
                        int step = this.interval;
                        // Uses the same round-up as the solar case, but shifts the start's lunar
                        // date through LunarCalendar.addMonths and then converts it back with
                        // toSolar.
                        int periods = (months / step) + (months % step > 0 ? 1 : 0);
                        int[] shifted = LunarCalendar.addMonths(startLunar[3] == 1, startLunar[0], startLunar[1], startLunar[2], step * periods);
                        int[] solar = LunarCalendar.toSolar(shifted[0], shifted[1], shifted[2], shifted[3] == 1);
                        // The code treats toSolar's month as 1-based, hence the -1 for Calendar's
                        // 0-based MONTH. Calendar.set keeps the time of day.
                        this.nextDate.set(solar[0], solar[1] - 1, solar[2]);
                        if (this.nextDate.getTimeInMillis() < today.getTimeInMillis()) {
                            // If the rounded-up date is still before today, the code adds one more
                            // interval to the start's lunar date.
                            int[] start = LunarCalendar.toLunar(this.startDate.get(Calendar.YEAR), this.startDate.get(Calendar.MONTH), this.startDate.get(Calendar.DAY_OF_MONTH));
                            int[] shiftedAgain = LunarCalendar.addMonths(start[3] == 1, start[0], start[1], start[2], periods * this.interval + this.interval);
                            int[] solarAgain = LunarCalendar.toSolar(shiftedAgain[0], shiftedAgain[1], shiftedAgain[2], shiftedAgain[3] == 1);
                            this.nextDate.set(solarAgain[0], solarAgain[1] - 1, solarAgain[2]);
                        }
                    }
                } else if (mode == 4) {
                    if (this.dateType == 1) {
                        // Counts calendar years only. For example, 4 years with interval 2 gives
                        // periods 2 and adds 4 years; if that anniversary has already passed this
                        // year, the fallback adds 6 years instead.
                        int years = today.get(Calendar.YEAR) - this.startDate.get(Calendar.YEAR);
                        int step = this.interval;
                        int periods = (years / step) + (years % step > 0 ? 1 : 0);
                        this.nextDate.add(Calendar.YEAR, step * periods);
                        if (this.nextDate.getTimeInMillis() < today.getTimeInMillis()) {
                            this.nextDate.setTimeInMillis(this.startDate.getTimeInMillis());
                            this.nextDate.add(Calendar.YEAR, periods * this.interval + this.interval);
                        }
                    } else if (this.dateType == 2) {
                        int todayYear = todayLunar[0];
                        int startYear = startLunar[0];
                        int years = todayYear - startYear;
                        int step = this.interval;
                        int periods = (years / step) + (years % step > 0 ? 1 : 0);
                        int month = startLunar[1];
                        int day = startLunar[2];
                        // Steps the lunar year by whole intervals and keeps the start's lunar
                        // month and day.
                        int year = step * periods + startYear;
                        // Both the month-length lookup and toSolar get the leap flag false, so the
                        // result falls in the non-leap month of that number. A day past that
                        // month's length is clamped: for example, day 30 becomes 29 in a 29-day
                        // month.
                        int monthDays = LunarCalendar.getMonthDays(year, month, false);
                        int[] solar = LunarCalendar.toSolar(year, month, day > monthDays ? monthDays : day, false);
                        this.nextDate.set(solar[0], solar[1] - 1, solar[2]);
                        // Same fallback as above: one more interval from the start's lunar year,
                        // with the same clamping.
                        if (this.nextDate.getTimeInMillis() < today.getTimeInMillis()) {
                            int[] start = LunarCalendar.toLunar(this.startDate.get(Calendar.YEAR), this.startDate.get(Calendar.MONTH), this.startDate.get(Calendar.DAY_OF_MONTH));
                            int nextYear = periods * this.interval + this.interval + start[0];
                            int nextMonth = start[1];
                            int nextDay = start[2];
                            int nextMonthDays = LunarCalendar.getMonthDays(nextYear, nextMonth, false);
                            int[] solarAgain = LunarCalendar.toSolar(nextYear, nextMonth, nextDay > nextMonthDays ? nextMonthDays : nextDay, false);
                            this.nextDate.set(solarAgain[0], solarAgain[1] - 1, solarAgain[2]);
                        }
                    }
                }
            } else {
                int step = this.interval;
                // A weekly repeat is a daily repeat with 7 days per interval.
                if (mode == 2) {
                    step *= 7;
                }
                int days = DateUtil.daysBetween(this.startDate, today);
                // Rounding up moves the date at least days past the start. For example, 10 days
                // with weekly interval 1 gives periods 2 and adds 14 days; an exact multiple lands
                // on today itself.
                int periods = (days / step) + (days % step > 0 ? 1 : 0);
                this.nextDate.add(Calendar.DATE, step * periods);
            }
        }
        return this.nextDate;
    }

    // Remote images ("//...") come from the cache when present, else over http; others are bundled assets.
    public final Uri getImageUri(Context context) {
        if (this.imageUrl.indexOf("//") == 0) {
            File cacheDir = context.getCacheDir();
            StringBuilder sb = new StringBuilder("image_event_cache/");
            // The cache file is named by the hash of the full imageUrl, under image_event_cache/
            // in the app cache directory. This method only checks whether that file exists.
            sb.append(HashUtil.hash(this.imageUrl));
            sb.append(".jpg");
            File file = new File(cacheDir, sb.toString());
            if (file.exists()) {
                return Uri.fromFile(file);
            }
            // The address starts with "//" and has no scheme, so http: is put in front of it.
            return Uri.parse(new StringBuilder("http:").append(this.imageUrl).toString());
        }
        return Uri.parse(new StringBuilder("asset:///images/event_bg/full/").append(this.imageUrl).toString());
    }

    public final int getDaysUntil() {
        // Called for its side effect: it fills nextDate, which the return line reads directly.
        getNextDate();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // nextDate keeps startDate's time of day. Division truncates, so it adds no extra day, and
        // the result is 0 when the next occurrence is today. Both ends count their daylight-saving
        // offset, so a switch in between does not make a day an hour short.
        return (int) ((this.nextDate.getTimeInMillis() + this.nextDate.get(Calendar.DST_OFFSET) - today.getTimeInMillis() - today.get(Calendar.DST_OFFSET)) / 86400000);
    }

    public final int getTextColorValue() {
        // Parses as a long, then truncates to int, so "ffffffff" gives -1. A null or non-hex colour
        // throws NumberFormatException.
        return (int) Long.parseLong(this.textColor, 16);
    }

    public final void setImageUrl(String imageUrl) {
        // The default is a bare file name, so getImageUri resolves it as a bundled asset.
        this.imageUrl = imageUrl == null ? "bg_1.jpg" : imageUrl;
    }
}
