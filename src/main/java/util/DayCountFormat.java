/*
 * Turns events into what the lists and widgets show: a phrase chosen by the sign of the day count,
 * a sort order that puts coming days before past ones, and a row map keyed for the day-count
 * adapters.
 */
package util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import event.model.RecurringEvent;

/** The day-count texts and rows of the event lists and widgets. */
public final class DayCountFormat {
    /** The phrase after an event's title, before the count: future "还有", past "已经", today "就是". */
    public static String format(int days) {
        return days > 0 ? "还有" : days < 0 ? "已经" : "就是";
    }

    /** The order the lists show: coming days nearest first, then past days most recent first. */
    public static ArrayList<RecurringEvent> toEventList(ArrayList<RecurringEvent> events) {
        // The sort works on a copy, so the caller's list keeps its order. Collections.sort is
        // stable, so events with the same count keep their relative order.
        ArrayList<RecurringEvent> sorted = new ArrayList<>(events);
        Collections.sort(sorted, (a, b) -> Integer.compare(rank(a.getDaysUntil()), rank(b.getDaysUntil())));
        return sorted;
    }

    private static int rank(int days) {
        // Maps every count to one ascending key. 0, 1 and 2 stay as they are, -1 becomes
        // Integer.MAX_VALUE / 2 + 1 and -5 becomes MAX_VALUE / 2 + 5, so each past day sorts after
        // each coming one and yesterday sorts before last week. Counts below about minus one
        // billion would overflow.
        return days >= 0 ? days : Integer.MAX_VALUE / 2 - days;
    }

    /** The row map the day-count adapters show for an event. */
    public static HashMap<String, Object> toDayCount(Context context, RecurringEvent event) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("value", event.getDaysUntil());
        row.put("title", event.name);
        // The trailing space in the pattern separates the date from the week text.
        row.put("date", DateUtil.format(event.getNextDate().getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(context, event.getNextDate()));
        row.put("bgUri", event.getImageUri(context));
        row.put("text_color", event.getTextColorValue());
        row.put("event_client_id", event.clientId);
        return row;
    }
}
