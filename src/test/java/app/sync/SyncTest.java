/*
 * Runs CategorySync, EventSync and MoodSync end to end against a local AppServer. Each test first
 * uploads a row as a second install of the same user and writes a row straight into the local
 * table. It then logs this install in again to get the kind's update time, starts the sync and
 * waits for it to end. Finally it checks both directions: the server holds the local row, and the
 * local store holds the other install's row.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.daydb.DayStore;
import app.daydb.EventStore;
import app.pay.SignCallback;
import app.pay.SignedRequest;
import server.AppServer;

/** Each sync uploads a new local row and downloads a row another install uploaded for the same user. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    AppServer server;
    Context context;
    DayStore store;
    String otherInstall;

    @Before
    public void start() throws Exception {
        server = AppServer.start(0);
        System.setProperty("bigdays.server", server.base());
        context = RuntimeEnvironment.getApplication();
        store = new DayStore(context, 1);
        // Marks this install as logged in with its own token. The second token, taken for the same
        // user, stands for another install.
        store.setUserValue("isLogin", "true");
        store.setUserValue("token", server.token("13800000000"));
        otherInstall = server.token("13800000000");
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("bigdays.server");
    }

    /** A signed call to the server; with a context it carries this install's token. */
    static JSONObject call(Context context, String path, Object... keyValues) throws Exception {
        String url = "https://app.example/bigDays/api/" + path;
        // The context-free form is used with an explicit token field, which is how the tests speak
        // as the other install.
        SignedRequest request = context == null ? new SignedRequest(url) : new SignedRequest(context, url);
        // keyValues run key, value, key, value, and put takes the value first. Values may be
        // numbers while keys must be strings, and an odd count fails with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) request.put(keyValues[i + 1], (String) keyValues[i]);
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        request.send(new SignCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                reply.complete(json);
            }

            @Override
            public void onError(int code, String message) {
                // A server error fails the test, because get rethrows it wrapped in an
                // ExecutionException.
                reply.completeExceptionally(new AssertionError(code + " " + message));
            }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    /** Logs this install in again by token, as the start does, and returns the update time of a kind. */
    String login(String kind) throws Exception {
        // Called before each sync is built, because the sync takes the update time from this
        // reply.
        JSONObject reply = call(context, "user/loginToken.php");
        // Keeps the token the reply returns, so later signed calls from this install use it.
        store.setUserValue("token", reply.getString("token"));
        return reply.getString(kind + "_update_time");
    }

    /** Waits for the run to end and returns the rows the server holds for the user, as text. */
    String finish(IntSupplier syncState, String path, String kind) throws Exception {
        // Polls every 50 ms for up to 400 rounds, about 20 seconds, while the state is 1. The test
        // then requires state 2, so a run still going, or ending in any other state, fails here.
        for (int i = 0; i < 400 && syncState.getAsInt() == 1; i++) Thread.sleep(50);
        assertEquals(2, syncState.getAsInt());
        // An epoch sync_time reaches back before any row written in the test, so this install's
        // upload should appear in the returned list.
        return call(null, path, "token", otherInstall, "sync_time", "1970-01-01 00:00:00", "page", 1).getJSONArray(kind).toString();
    }

    @Test
    public void categorySync() throws Exception {
        call(null, "event_category/upload.php", "token", otherInstall, "category_client_id", "othercategory",
                "category_name", "Other", "category_delete", 0);
        ContentValues row = new ContentValues();
        row.put("category_client_id", "mycategory");
        row.put("category_name", "Mine");
        row.put("category_order", 4);
        // Written straight into the table without the store, so only the upload can place this row
        // on the server.
        store.dbHelper.getWritableDatabase().insert("category", null, row);

        // login must come before the sync is built, and restartUpload starts the run that both
        // uploads and downloads.
        CategorySync sync = new CategorySync(context, login("category"));
        sync.restartUpload();
        assertTrue(finish(() -> sync.syncState, "event_category/get.php", "category").contains("mycategory"));
        assertEquals("Other", store.getCategoryByClientId("othercategory").name);
    }

    @Test
    public void eventSync() throws Exception {
        // The other install sends event_id -1 and its date as text, while the local row below
        // stores its date in milliseconds.
        call(null, "event/upload.php", "token", otherInstall, "event_client_id", "otherevent", "event_id", -1,
                "event_name", "Trip", "event_category", "prvnwiyymkvhweiagvreda", "event_date_type", 1,
                "event_date", "2025-05-01 00:00:00", "event_cycle_type", 4, "event_cycle", 1, "event_at_home", 1,
                "event_text_color", "ffffffff", "event_bg", "bg_2.jpg", "event_delete", 0);
        EventStore events = new EventStore(context, 0);
        ContentValues row = new ContentValues();
        row.put("event_client_id", "myevent");
        row.put("event_name", "Mine");
        row.put("event_category", "prvnwiyymkvhweiagvreda");
        row.put("event_date_type", 1);
        row.put("event_date", 1735689600000L);
        row.put("event_cycle_type", 0);
        row.put("event_cycle", 0);
        events.dbHelper.getWritableDatabase().insert("event", null, row);

        EventSync sync = new EventSync(context, login("event"));
        sync.restartUpload();
        assertTrue(finish(() -> sync.syncState, "event/get.php", "event").contains("myevent"));
        // The raw insert set no event id, so a positive one here comes from the sync.
        assertTrue(events.getEventByClientId("myevent").eventId > 0);
        assertEquals("Trip", events.getEventByClientId("otherevent").name);
        // Calendar months count from 0, so 4 is May, matching the uploaded 2025-05-01.
        assertEquals(4, events.getEventByClientId("otherevent").getStartDate().get(Calendar.MONTH));
    }

    @Test
    public void moodSync() throws Exception {
        // mood_date packs the date as yyyyMMdd, while mood_date_month counts from 0 like Calendar.
        call(null, "mood/upload.php", "token", otherInstall, "mood_date", 20250102, "mood_date_year", 2025,
                "mood_date_month", 0, "mood_date_day", 2, "mood_state", 3, "mood_note", "other", "mood_delete", 0);
        EventStore moods = new EventStore(context, 1);
        ContentValues row = new ContentValues();
        row.put("mood_date", 20250101);
        row.put("mood_date_year", 2025);
        row.put("mood_date_month", 0);
        row.put("mood_date_day", 1);
        row.put("mood_state", 2);
        row.put("mood_note", "mine");
        moods.dbHelper.getWritableDatabase().insert("mood", null, row);

        MoodSync sync = new MoodSync(context, login("mood"));
        sync.restartUpload();
        assertTrue(finish(() -> sync.syncState, "mood/get.php", "mood").contains("mine"));
        Calendar day = Calendar.getInstance();
        day.set(2025, 0, 2);
        // The other install's note for 2 January 2025 has come down into the local mood table.
        assertEquals("other", moods.getMoodByDate(day).get("note"));
    }
}
