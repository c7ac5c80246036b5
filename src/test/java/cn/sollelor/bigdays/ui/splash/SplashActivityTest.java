/*
 * Covers the splash screen's consent gate. On first start a privacy dialog is shown; agreeing
 * stores agree_terms as "1", starts crash reporting with a device id and opens the main screen,
 * while denying finishes with nothing stored. Stored consent skips the dialog. Splash starts its
 * next activity from a background thread or a server callback, so awaitStarted polls Robolectric's
 * record of started activities.
 */
package cn.sollelor.bigdays.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.daydb.DayDbHelper;
import app.daydb.DayStore;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.MainActivity;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Reads and writes the same preferences the splash uses; Robolectric gives each test a fresh
     * application, so consent never carries over between tests.
     */
    private final DayDbHelper db = new DayDbHelper(RuntimeEnvironment.getApplication());

    /** Waits for the activity the splash starts from its background thread or server callback. */
    private static Intent awaitStarted(SplashActivity splash) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds. getNextStartedActivity removes the start
        // it returns, so a second call waits for a new start, and null means none came in time.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void firstStartShowsConsentAndAgreeEntersMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString().contains("《隐私政策》"));

        CrashReport.setServerUrl("http://127.0.0.1:9/"); // crash reports stay on this machine
        dialog.findViewById(R.id.agree).performClick();

        assertEquals("1", db.getPreference("agree_terms"));
        assertNotNull(db.getPreference("deviceID")); // crash reporting started with its device id
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void denyClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Deny must finish the splash without storing consent or starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.deny).performClick();

        assertTrue(splash.isFinishing());
        assertNull(db.getPreference("agree_terms"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedConsentSkipsTheDialog() throws Exception {
        db.setPreference("agree_terms", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // With consent already stored, no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aLoginReplyMissingAKeyStillEntersMainScreen() throws Exception {
        db.setPreference("agree_terms", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Consumes the start from the normal path, so the next awaitStarted can only see the start
        // made by the callback below.
        awaitStarted(splash);

        // A reply carrying only uid, with none of the other login fields, must still lead to the
        // main screen rather than stop the app.
        splash.new LoginCallback().onSuccess(new JSONObject("{\"uid\":7}"));
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void loggedInStartStoresTheRefreshedLogin() throws Exception {
        AppServer server = AppServer.start(0);
        System.setProperty("bigdays.server", server.base());
        try {
            String token = server.token("13800000000");
            DayStore user = new DayStore(RuntimeEnvironment.getApplication(), 1);
            user.setUserValue("isLogin", "true");
            user.setUserValue("token", token);
            db.setPreference("agree_terms", "1");

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

            assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
            // The splash login with the stored token replaced it with a new token and stored the
            // number that token belongs to.
            assertNotEquals(token, user.getUserValue("token", null));
            assertNotNull(user.getUserValue("token", null));
            assertEquals("13800000000", user.getUserValue("mobile", null));
        } finally {
            // The cleanup runs in finally, so a failed assert cannot leave the property pointing
            // at a stopped server.
            System.clearProperty("bigdays.server");
            server.stop();
        }
    }
}
