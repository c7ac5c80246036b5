/*
 * Handles one page of the category download started by CategorySync.fetchPage. Each entry in the
 * reply's category array is saved through the owner's database. Then either the next page is
 * requested with the same sync time or, once the reply reports finish, the owner's lastUpdateTime
 * is stored as the category update time and its syncState is set to 2. Any JSON error or request
 * error sets syncState to 3 and ends the chain.
 */
package app.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.SignCallback;
import event.model.EventSettings;

public final class CategoryPageCallback implements SignCallback {
    public final CategorySync owner;

    public final String syncTime;

    public final int page;

    public CategoryPageCallback(CategorySync owner, String syncTime, int page) {
        this.owner = owner;
        this.syncTime = syncTime;
        this.page = page;
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            JSONArray array = result.getJSONArray("category");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                EventSettings item = new EventSettings();
                item.clientId = json.getString("client_id");
                item.name = json.getString("name");
                // Only a delete value of 1 marks the category deleted; 0 or any other number
                // leaves it live.
                int delete = json.getInt("delete");
                if (delete == 1) {
                    item.deleted = true;
                } else {
                    item.deleted = false;
                }
                owner.database.saveCategory(item);
            }
            if (!result.getBoolean("finish")) {
                owner.fetchPage(page + 1, syncTime);
            } else {
                owner.settings.setUserValue("category_update_time", owner.lastUpdateTime);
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
