/*
 * Plain mutable holder with no logic or validation; the sync reads and writes its public fields
 * directly.
 */
package event.model;

/** One row of the mood table, as the mood sync moves it. */
public final class MoodItem {
    /** row _id */
    public int id;
    /** the server's mood_id, -1 before the first upload */
    public long moodId;
    /** yyyyMMdd */
    public int date;
    public int year;
    /** 0-based, as in Calendar */
    public int month;
    public int day;
    public int state;
    public String note;
    public boolean deleted;
}
