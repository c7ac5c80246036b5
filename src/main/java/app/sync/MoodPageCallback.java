/*
 * Handles one page of the mood download started by MoodSync.fetchPage. Each entry in the reply's
 * mood array is saved through the owner's database, and the next page is fetched with the same
 * sync time until the reply reports finish. At that point the owner's lastUpdateTime is stored as
 * the mood update time and syncState becomes 2. A JSON or request error sets syncState to 3 and
 * ends the chain.
 */
package app.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.SignCallback;
import event.model.MoodItem;

public final class MoodPageCallback implements SignCallback {
    public final MoodSync owner;
    public final String syncTime;
    public final int page;

    public MoodPageCallback(MoodSync owner, String syncTime, int page) {
        this.owner = owner;
        this.syncTime = syncTime;
        this.page = page;
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            JSONArray array = result.getJSONArray("mood");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                MoodItem item = new MoodItem();
                item.moodId = json.getLong("mood_id");
                // Moods carry no client id; the date value and its year, month and day parts come
                // straight from the reply.
                item.date = json.getInt("date");
                item.year = json.getInt("date_year");
                item.month = json.getInt("date_month");
                item.day = json.getInt("date_day");
                item.state = json.getInt("state");
                item.note = json.getString("note");
                int delete = json.getInt("delete");
                item.deleted = delete == 1;
                owner.database.saveMood(item);
            }
            if (!result.getBoolean("finish")) {
                owner.fetchPage(page + 1, syncTime);
            } else {
                owner.settings.setUserValue("mood_update_time", owner.lastUpdateTime);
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
