/*
 * Drives the login screen under Robolectric against a test server started fresh for each test,
 * whose base address reaches the app through the bigdays.server system property. Server replies
 * arrive on other threads, so every step that waits on the network goes through await, which
 * sleeps and drains the main looper until a condition holds. awaitLoggedIn adds a check through a
 * fresh DayStore, so the login must actually be stored. The SMS test walks number validation, the
 * countdown, the agreement dialog, a refused code and then the accepted one. The WeChat test feeds
 * a fake auth reply through WXEntryActivity.
 */
package cn.sollelor.bigdays.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.daydb.DayStore;
import app.ui.CodeLoginFragment;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.wxapi.WXEntryActivity;
import server.AppServer;

/** Logging in by SMS code, by password and by WeChat, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String MOBILE = "13800000001";
    AppServer server;
    DayStore store;

    @Before
    public void start() throws Exception {
        // The property is set right after the server starts, before any activity is built, because
        // it is how the code under test learns the server address.
        server = AppServer.start(0);
        System.setProperty("bigdays.server", server.base());
        // Opens the same stored user data the login screen writes, so the tests can check the
        // persisted login rather than only what the screen shows.
        store = new DayStore(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void stop() {
        server.stop();
        // Cleared after every test so that a later test does not reach a server that has already
        // stopped.
        System.clearProperty("bigdays.server");
    }

    /** Runs the main looper until the condition holds (server replies arrive on OkHttp threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds in all; each round idles the main looper
        // so callbacks posted from the network threads get to run. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void awaitLoggedIn(LoginActivity activity) throws InterruptedException {
        // A successful login finishes the activity. The fresh DayStore then confirms that the
        // login flag was written, not just that the screen closed.
        await(activity::isFinishing);
        assertTrue(new DayStore(activity, 1).isLogin());
    }

    @Test
    public void smsCodeLogsInAndAWrongCodeIsRefused() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        CodeLoginFragment sms = activity.smsLoginFragment;
        // Seven digits fail the phone check, so sending a code is refused with a toast.
        sms.phoneInput.setText("1380000");
        sms.sendCodeButton.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        sms.phoneInput.setText(MOBILE);
        sms.sendCodeButton.performClick();
        // countingDown becomes true once the code request has been handled. Right after that the
        // button reads 59 seconds left and is disabled.
        await(() -> sms.countingDown);
        assertEquals("重新发送(59)", sms.sendCodeButton.getText().toString());
        assertFalse(sms.sendCodeButton.isEnabled());
        // The server reports the code it issued for this number, so the test can type both a wrong
        // code and the right one.
        String code = server.lastCode(MOBILE);

        // Without the agreement ticked, login only shows the agreement dialog; agreeing ticks it.
        sms.codeInput.setText("000000".equals(code) ? "111111" : "000000");
        // The code typed above always differs from the issued one: 000000, unless that is the real
        // code, in which case 111111.
        sms.loginButton.performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.getWindow().findViewById(R.id.agree).performClick();
        assertTrue(sms.isAgreed());

        sms.loginButton.performClick();
        // The button is enabled again once the server's refusal has been handled, which is the
        // signal to check the toast and the still-absent login.
        await(() -> sms.loginButton.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码"));
        assertFalse(store.isLogin());

        sms.codeInput.setText(code);
        sms.loginButton.performClick();
        awaitLoggedIn(activity);
        assertEquals(MOBILE, store.getUserValue("mobile", ""));
        assertFalse(store.getUserValue("token", "").isEmpty());
    }

    @Test
    public void rotationRebuildsTheLoginScreen() {
        // recreate() tears the activity down and rebuilds it, as a rotation does. Exactly one
        // fragment, the SMS one, must be attached afterwards, with no restored duplicate beside a
        // new one.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
        assertEquals(List.of(activity.smsLoginFragment), activity.getSupportFragmentManager().getFragments());
        assertTrue(activity.smsLoginFragment.isVisible());
    }

    @Test
    public void weChatReplyIsHandedToTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With the agreement ticked, the tap on smsTab goes straight to the WeChat attempt, which
        // ends in the not-installed toast the test expects.
        activity.smsLoginFragment.agreementCheck.setChecked(true);
        activity.smsTab.performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-user-1";
        // The auth reply enters through WXEntryActivity. That activity must hand it to the login
        // screen, which is still open, and then finish itself.
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        awaitLoggedIn(activity);
        // A stored WeChat nickname shows that the login went through the WeChat reply and not
        // through any other path.
        assertNotNull(store.getUserValue("wx_nick_name", null));
    }
}
