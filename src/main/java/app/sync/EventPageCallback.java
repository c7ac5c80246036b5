/*
 * Handles one page of the event download started by EventSync.fetchPage. Each entry in the reply's
 * event array becomes a RecurringEvent saved through the owner's database. Then the next page is
 * requested with the same sync time, or, on finish, the owner's lastUpdateTime is stored as the
 * event update time and syncState becomes 2. A JSON or request error sets syncState to 3; entries
 * saved before the error stay saved.
 */
package app.sync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.SignCallback;
import event.model.RecurringEvent;

public final class EventPageCallback implements SignCallback {
    public final EventSync owner;
    public final String syncTime;
    public final int page;

    public EventPageCallback(EventSync owner, String syncTime, int page) {
        this.owner = owner;
        this.syncTime = syncTime;
        this.page = page;
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            JSONArray array = result.getJSONArray("event");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                RecurringEvent item = new RecurringEvent();
                item.clientId = json.getString("event_client_id");
                item.eventId = json.getLong("event_id");
                item.name = json.getString("name");
                item.category = json.getString("category");
                item.dateType = json.getInt("date_type");
                String date = json.getString("date");
                // The server date is parsed as local time in this pattern, the same one EventSync
                // uses when uploading. A date that fails to parse is only logged and leaves
                // dateLong at 0, so the entry is still saved but starts at the epoch instant.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long dateLong = 0;
                try {
                    dateLong = sdf.parse(date).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateLong);
                item.startDate = calendar;
                item.repeatMode = json.getInt("cycle_type");
                item.interval = json.getInt("cycle");
                int atHome = json.getInt("at_home");
                // Any nonzero at_home sets atHome; deleted is true only when delete is 1.
                item.atHome = atHome != 0;
                item.textColor = json.getString("text_color");
                item.setImageUrl(json.getString("bg"));
                int delete = json.getInt("delete");
                item.deleted = delete == 1;
                owner.database.saveEvent(item);
            }
            if (!result.getBoolean("finish")) {
                owner.fetchPage(page + 1, syncTime);
            } else {
                owner.settings.setUserValue("event_update_time", owner.lastUpdateTime);
                owner.syncState = 2;
            }
        } catch (JSONException e) {
            owner.syncState = 3;
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int statusCode, String body) {
        owner.syncState = 3;
    }
}
