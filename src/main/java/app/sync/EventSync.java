/*
 * Two-way sync of events, with the same flow as the category sync. Rows flagged for sync are read
 * once into pendingItems and sent one per request. After the queue empties or a request fails,
 * changed events are downloaded page by page through EventPageCallback. Each successful upload
 * reply carries the server event_id, which is written back against the client id. syncState is set
 * only on the download side, so the upload outcome does not show in it.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import app.daydb.DayStore;
import app.daydb.EventStore;
import app.pay.SignCallback;
import app.pay.SignedRequest;
import event.model.RecurringEvent;
import org.json.JSONException;
import org.json.JSONObject;
import util.DateUtil;

public final class EventSync {
    public final Context context;
    /**
     * Compared with the stored event update time to decide whether to download, and stored as that
     * time once every page has arrived. Null marks sync as done without a download.
     */
    public final String lastUpdateTime;
    public final EventStore database;
    public final DayStore settings;
    /**
     * Null until read from rows with event_sync_state 1. restartUpload clears it, so each restart
     * reads the table again.
     */
    public ArrayList<RecurringEvent> pendingItems;
    public int syncState = 1;/*同步状态：1 未完成，2 成功，3 失败*/

    public EventSync(Context context, String lastUpdateTime) {
        this.context = context;
        this.settings = new DayStore(context, 1);
        this.database = new EventStore(context, 0);
        this.lastUpdateTime = lastUpdateTime;
    }

    public void restartUpload() {
        if (!settings.isLogin()) {
            return;
        }
        pendingItems = null;
        uploadPending();
    }

    public void uploadPending() {
        if (pendingItems == null) {
            SQLiteDatabase db = database.dbHelper.getReadableDatabase();
            ArrayList<RecurringEvent> list = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM event WHERE event_sync_state = 1", null);
            while (cursor.moveToNext()) {
                RecurringEvent item = new RecurringEvent();
                // id carries the local _id, clientId the client id and eventId the
                // server event_id. Server replies are matched on the client id.
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                item.clientId = cursor.getString(cursor.getColumnIndexOrThrow("event_client_id"));
                // event_id is read as an int and widened to long, then sent unchanged in the
                // upload.
                item.eventId =
                        cursor.getInt(cursor.getColumnIndexOrThrow("event_id"));
                item.name = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));
                item.category = cursor.getString(cursor.getColumnIndexOrThrow("event_category"));
                item.dateType = cursor.getInt(cursor.getColumnIndexOrThrow("event_date_type"));
                // event_date holds epoch milliseconds locally, while the upload sends it as a
                // yyyy-MM-dd HH:mm:ss string.
                long dateUnix = cursor.getLong(cursor.getColumnIndexOrThrow("event_date"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateUnix);
                item.startDate = calendar;
                item.repeatMode = cursor.getInt(cursor.getColumnIndexOrThrow("event_cycle_type"));
                item.interval = cursor.getInt(cursor.getColumnIndexOrThrow("event_cycle"));
                cursor.getInt(cursor.getColumnIndexOrThrow("event_order"));
                int atHome = cursor.getInt(cursor.getColumnIndexOrThrow("event_at_home"));
                // Any nonzero event_at_home sets atHome; deleted is true only when event_delete
                // is 1.
                item.atHome = atHome != 0;
                item.textColor = cursor.getString(cursor.getColumnIndexOrThrow("event_text_color"));
                item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("event_bg")));
                int delete = cursor.getInt(cursor.getColumnIndexOrThrow("event_delete"));
                item.deleted = delete == 1;
                cursor.getInt(cursor.getColumnIndexOrThrow("event_sync_state"));
                list.add(item);
            }
            cursor.close();
            pendingItems = list;
        }

        if (pendingItems != null && pendingItems.size() != 0) {
            // Only the head of the queue is uploaded. The next upload is triggered from the
            // success reply, which keeps requests one at a time.
            final RecurringEvent item = pendingItems.get(0);
            SignedRequest request = new SignedRequest(context, "https://app.example/bigDays/api/event/upload.php");
            request.put(item.clientId, "event_client_id");
            request.put(item.eventId, "event_id");
            request.put(item.name, "event_name");
            request.put(item.category, "event_category");
            request.put(item.dateType, "event_date_type");
            request.put(DateUtil.format(item.getStartDate()
                    .getTime(), "yyyy-MM-dd HH:mm:ss"), "event_date");
            request.put(item.repeatMode, "event_cycle_type");
            request.put(item.interval, "event_cycle");
            request.put(item.atHome ? 1 : 0, "event_at_home");
            request.put(item.textColor, "event_text_color");
            request.put(item.imageUrl, "event_bg");
            request.put(item.deleted ? 1 : 0, "event_delete");

            request.send(new SignCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        JSONObject event = result.getJSONObject("event");
                        String clientId = event.getString("event_client_id");
                        long eventId = event.getLong("event_id");
                        // An event_id of -1 ends the upload chain at once: the entry stays in
                        // pendingItems, nothing is written back, and the download starts.
                        if (eventId != -1) {/*已经保存到线上了*/
                            long rowId = 0L;
                            // The entry removed is the one whose client id the server echoed,
                            // which need not be the head that was sent. rowId stays 0 if none
                            // matches, and then no event_id is stored.
                            for (int t = 0; t < pendingItems.size(); t++) {
                                if (clientId.equals(pendingItems.get(t).clientId)) {
                                    rowId = pendingItems.get(t).id;
                                    pendingItems.remove(t);
                                    break;
                                }
                            }
                            if (rowId > 0) {
                                database.updateEventId(eventId, clientId);
                            }
                            // Half-second pause before the next request. An interrupt falls to the
                            // catch and goes to the download.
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
                    // A failed upload still proceeds to the download and leaves the remaining rows
                    // flagged.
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
        // The epoch default applies until a download has finished, so the first run fetches page 1
        // with that value as sync_time.
        String lastSyncTime = settings.getUserValue("event_update_time", "1970-01-01 00:00:00");
        if (lastUpdateTime.equals(lastSyncTime)) {
            syncState = 2;
            return;
        }
        fetchPage(1, lastSyncTime);
    }

    public void fetchPage(int page, final String syncTime) {
        // sync_time stays the same for every page of one download; only page changes, because
        // EventPageCallback passes page + 1.
        SignedRequest request = new SignedRequest(context, "https://app.example/bigDays/api/event/get.php");
        request.put(syncTime, "sync_time");
        request.put(page, "page");
        request.send(new EventPageCallback(this, syncTime, page));
    }
}
