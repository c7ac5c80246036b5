/*
 * Two-way sync of categories. Local rows flagged for sync are uploaded one at a time, and changes
 * are requested from the server page by page through CategoryPageCallback. The download starts
 * only after the upload queue empties or an upload fails. restartUpload is the entry point;
 * uploadPending loads the queue once into pendingItems and calls itself again from each success
 * reply, and each upload outcome leads either to the next upload or to fetchIfUpdated. syncState
 * starts at 1 and is changed only on the download side, so an upload failure still ends in
 * whatever state the download reaches.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.daydb.DayStore;
import app.pay.SignCallback;
import app.pay.SignedRequest;
import event.model.EventSettings;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategorySync {
    public final Context context;

    /**
     * Server-side update time given by the caller. It is compared with the stored category update
     * time and, after a finished download, becomes the new stored value; null skips the download.
     */
    public final String lastUpdateTime;

    public final DayStore database;
    public final DayStore settings;

    /**
     * Queue of rows still to upload. Null means the rows have not yet been read from the database,
     * and restartUpload resets it to null so the next pass reads them again.
     */
    public ArrayList<EventSettings> pendingItems;

    public int syncState = 1;/*同步状态：1 未完成，2 成功，3 失败*/

    public CategorySync(Context context, String lastUpdateTime) {
        this.context = context;
        this.settings = new DayStore(context, 1);
        this.database = new DayStore(context, 0);
        this.lastUpdateTime = lastUpdateTime;
    }

    public void restartUpload() {
        // When not logged in, nothing runs and syncState stays at 1.
        if (!settings.isLogin()) {
            return;
        }
        pendingItems = null;
        uploadPending();
    }

    public void uploadPending() {
        if (pendingItems == null) {
            SQLiteDatabase db = database.dbHelper.getReadableDatabase();
            ArrayList<EventSettings> list = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT * FROM category WHERE category_sync_state = 1", null);
            while (cursor.moveToNext()) {
                EventSettings item = new EventSettings();
                // id carries the local _id and clientId carries the client id. The server reply
                // is matched on the client id.
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                item.clientId = cursor.getString(cursor.getColumnIndexOrThrow("category_client_id"));
                item.name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
                item.order = cursor.getInt(cursor.getColumnIndexOrThrow("category_order"));
                int delete = cursor.getInt(cursor.getColumnIndexOrThrow("category_delete"));
                // deleted carries the delete flag: it is true only when category_delete is 1.
                if (delete == 1) {
                    item.deleted = true;
                } else {
                    item.deleted = false;
                }
                cursor.getInt(cursor.getColumnIndexOrThrow("category_sync_state"));
                list.add(item);
            }
            cursor.close();
            pendingItems = list;
        }
        if (pendingItems != null && pendingItems.size() != 0) {
            // Each request sends only the head of the queue, and the next one goes out from the
            // success callback, so uploads run strictly one after another.
            EventSettings item = pendingItems.get(0);/*每次发出一条信息*/
            SignedRequest request = new SignedRequest(context, "https://app.example/bigDays/api/event_category/upload.php");
            request.put(item.clientId, "category_client_id");
            request.put(item.name, "category_name");
            request.put(item.deleted ? 1 : 0, "category_delete");
            request.send(new SignCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        JSONObject category = result.getJSONObject("category");
                        String clientId = category.getString("category_client_id");
                        long rowId = 0L;
                        // Remove the pending entry with the returned client id. rowId (its
                        // _id) stays 0 when none matches, and then no row is marked synced.
                        for (int t = 0; t < pendingItems.size(); t++) {
                            if (clientId.equals(pendingItems.get(t).clientId)) {
                                rowId = pendingItems.get(t).id;
                                pendingItems.remove(t);
                                break;
                            }
                        }
                        if (rowId > 0) {
                            database.markCategorySynced(clientId);
                        }
                        // Waits half a second before the next upload. An interrupt is handled like
                        // a JSON error and goes straight to the download.
                        Thread.sleep(500);
                        if (pendingItems.size() > 0) {
                            uploadPending();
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
                    // An upload failure leaves the rest of the queue untouched and moves on to the
                    // download.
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
        // The epoch default is returned until a download has finished, so unless lastUpdateTime
        // equals that default, page 1 is fetched with the default as sync_time.
        String lastSyncTime = settings.getUserValue("category_update_time",
                "1970-01-01 00:00:00");
        if (lastUpdateTime.equals(lastSyncTime)) {
            syncState = 2;
            return;
        }
        fetchPage(1, lastSyncTime);
    }

    public void fetchPage(int page, final String syncTime) {
        SignedRequest request = new SignedRequest(context, "https://app.example/bigDays/api/event_category/get.php");
        request.put(syncTime, "sync_time");
        request.put(page, "page");
        request.send(new CategoryPageCallback(this, syncTime, page));
    }
}
