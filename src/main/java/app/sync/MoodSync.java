/*
 * Two-way sync of moods, in the same order as the category and event sync. Rows flagged for sync
 * are loaded once into pendingItems and uploaded one per request, and then changed moods are
 * downloaded page by page through MoodPageCallback. Unlike the others, moods are matched to server
 * replies by their date value rather than a client id, and the server mood_id is written back
 * against the local _id. syncState is changed only on the download side.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.daydb.DayStore;
import app.daydb.EventStore;
import app.pay.SignCallback;
import app.pay.SignedRequest;
import event.model.MoodItem;
import org.json.JSONException;
import org.json.JSONObject;

public final class MoodSync {
    public final Context context;

    /**
     * Compared with the stored mood update time, and stored in its place once all pages have
     * arrived. Null skips the download.
     */
    public final String lastUpdateTime;

    public final EventStore database;
    public final DayStore settings;

    /**
     * Null until loaded from rows with mood_sync_state 1. restartUpload does not clear it, so a
     * list that is already loaded is reused rather than read again.
     */
    public ArrayList<MoodItem> pendingItems;

    public int syncState = 1;/*同步状态：1 未完成，2 成功，3 失败*/

    public MoodSync(Context context, String lastUpdateTime) {
        this.context = context;
        this.settings = new DayStore(context, 1);
        this.database = new EventStore(context, 1);
        this.lastUpdateTime = lastUpdateTime;
    }

    public void restartUpload() {
        if (!settings.isLogin()) {
            return;
        }
        uploadPending();
    }

    public void uploadPending() {
        if (pendingItems == null) {
            SQLiteDatabase db = database.dbHelper.getReadableDatabase();
            ArrayList<MoodItem> list = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM mood WHERE mood_sync_state = 1", null);
            while (cursor.moveToNext()) {
                MoodItem item = new MoodItem();
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                item.moodId = cursor.getInt(cursor.getColumnIndexOrThrow("mood_id"));
                item.date = cursor.getInt(cursor.getColumnIndexOrThrow("mood_date"));
                item.year = cursor.getInt(cursor.getColumnIndexOrThrow("mood_date_year"));
                item.month = cursor.getInt(cursor.getColumnIndexOrThrow("mood_date_month"));
                item.day = cursor.getInt(cursor.getColumnIndexOrThrow("mood_date_day"));
                item.state = cursor.getInt(cursor.getColumnIndexOrThrow("mood_state"));
                item.note = cursor.getString(cursor.getColumnIndexOrThrow("mood_note"));
                int delete = cursor.getInt(cursor.getColumnIndexOrThrow("mood_delete"));
                item.deleted = delete == 1;
                cursor.getInt(cursor.getColumnIndexOrThrow("mood_sync_state"));
                list.add(item);
            }
            cursor.close();
            pendingItems = list;
        }
        if (pendingItems != null && pendingItems.size() != 0) {
            // Only the head is sent. Neither mood_id nor _id is part of the request, so the reply
            // is tied back to a queue entry by mood_date alone.
            final MoodItem item = pendingItems.get(0);
            SignedRequest request = new SignedRequest(context, "https://app.example/bigDays/api/mood/upload.php");
            request.put(item.date, "mood_date");
            request.put(item.year, "mood_date_year");
            request.put(item.month, "mood_date_month");
            request.put(item.day, "mood_date_day");
            request.put(item.state, "mood_state");
            request.put(item.note, "mood_note");
            request.put(item.deleted ? 1 : 0, "mood_delete");
            request.send(new SignCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        JSONObject mood = result.getJSONObject("mood");
                        long moodId = mood.getLong("mood_id");
                        int moodDate = mood.getInt("mood_date");
                        // A reply with mood_id -1, or with a mood_date of 0 or less, ends the
                        // upload chain: nothing is removed or written back, and the download
                        // starts.
                        if (moodId != -1 && moodDate > 0) {
                            int rowId = 0;
                            // The first entry with the same date is removed. For example, if two
                            // queued moods both have date 5 and the reply carries 5, the earlier
                            // one in the queue is taken, whichever of them was sent.
                            for (int t = 0; t < pendingItems.size(); t++) {
                                if (moodDate == pendingItems.get(t).date) {
                                    rowId = pendingItems.get(t).id;
                                    pendingItems.remove(t);
                                    break;
                                }
                            }
                            // rowId holds the local _id here, and updateMoodId runs only
                            // when a pending entry matched.
                            if (rowId > 0) {
                                database.updateMoodId(rowId, moodId);
                            }
                            // Half-second pause before sending the next entry. An interrupt falls
                            // to the catch and moves on to the download.
                            Thread.sleep(500);
                            if (pendingItems.size() > 0) {
                                uploadPending();
                            } else {
                                fetchIfUpdated();
                            }
                        } else {
                            fetchIfUpdated();
                        }
                    } catch (JSONException | InterruptedException e) {
                        e.printStackTrace();
                        fetchIfUpdated();
                    }
                }

                @Override
                public void onError(int statusCode, String body) {
                    // An upload error leaves the queue as it is and proceeds to the download.
                    fetchIfUpdated();
                }
            });
        } else {
            fetchIfUpdated();
        }
    }

    public void fetchIfUpdated() {
        if (lastUpdateTime == null) {
            syncState = 2;
            return;
        }
        // The epoch default is returned until a download has finished, so a non-null
        // lastUpdateTime that differs from it triggers a fetch of page 1.
        String lastSyncTime = settings.getUserValue("mood_update_time", "1970-01-01 00:00:00");
        if (lastUpdateTime.equals(lastSyncTime)) {
            syncState = 2;
            return;
        }
        fetchPage(1, lastSyncTime);
    }

    public void fetchPage(int page, final String syncTime) {
        SignedRequest request = new SignedRequest(context, "https://app.example/bigDays/api/mood/get.php");
        request.put(syncTime, "sync_time");
        request.put(page, "page");
        request.send(new MoodPageCallback(this, syncTime, page));
    }
}
