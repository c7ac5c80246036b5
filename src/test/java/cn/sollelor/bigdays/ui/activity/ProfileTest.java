/*
 * Exercises each action of the profile screen against the test server for a user who is already
 * logged in. start writes the login flag, a token issued by the server, the number and sex into
 * DayStore before UserInfoActivity is built, so the screen opens as that user. Dialog steps use
 * find and tap, which search the latest dialog's views by their visible text. Screens started for
 * a result are built with open and answered with handBack, in that order, because open only peeks
 * at the recorded start while handBack takes it. Logout and password login are then driven on a
 * separate LoginActivity.
 */
package cn.sollelor.bigdays.ui.activity;

import static cn.sollelor.bigdays.ui.activity.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.daydb.DayStore;
import app.ui.PwdLoginFragment;
import cn.sollelor.bigdays.R;
import server.AppServer;

/** Each action of the profile screen, against the test server, changes what the profile shows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    static final String MOBILE = "13800000002";
    AppServer server;
    DayStore store;
    UserInfoActivity profile;
    ShadowActivity shadow;

    @Before
    public void start() throws Exception {
        server = AppServer.start(0);
        System.setProperty("bigdays.server", server.base());
        store = new DayStore(RuntimeEnvironment.getApplication(), 1);
        // These values are written before the profile is built, because the screen reads them when
        // it starts.
        store.setUserValue("isLogin", "true");
        // The token comes from the test server for this number, so the profile requests made
        // during the tests go through as this user.
        store.setUserValue("token", server.token(MOBILE));
        store.setUserValue("mobile", MOBILE);
        store.setUserValue("sex", "0");
        profile = Robolectric.setupActivity(UserInfoActivity.class);
        shadow = shadowOf(profile);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("bigdays.server");
    }

    /**
     * Reads the current text of a TextView on the profile screen by its id.
     */
    String shown(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The view showing text, or the innermost clickable view around it. */
    static View find(View root, String text) {
        // Depth-first search; the first match in child order wins, and the whole text must be
        // equal. EditText is a TextView, so passing an empty string finds the first empty field,
        // which is how nicknameAndSex reaches its input.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(View root, String text) {
        ShadowLooper.idleMainLooper();
        // A plain label usually has no listener of its own, so the walk climbs to the first
        // ancestor that has one. If the text is not found, or no ancestor listens, the test fails
        // with a NullPointerException.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static View latestDialog() {
        ShadowLooper.idleMainLooper();
        // Idles first, so a dialog opened by the previous click is the one returned.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the screen the profile started for a result, and hands its result back. */
    <T extends Activity> T open(Class<T> type) {
        // peekNextStartedActivityForResult leaves the recorded start in place, which handBack
        // later consumes. The screen is built with that intent, so it receives the extras the
        // profile passed.
        return Robolectric.buildActivity(type, shadow.peekNextStartedActivityForResult().intent).setup().get();
    }

    void handBack(Activity screen) {
        ShadowActivity s = shadowOf(screen);
        // Removes the recorded start and delivers the screen's result code and data to the
        // profile, as if that screen had returned normally.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void nicknameAndSex() throws Exception {
        assertEquals("保密", shown(R.id.user_info_sex));
        // In this layout, user_info_avatar_item is the row that opens the nickname dialog.
        profile.findViewById(R.id.user_info_avatar_item).performClick();
        View dialog = latestDialog();
        // The input is still empty at this point, so matching an empty string finds it.
        EditText input = (EditText) find(dialog, "");
        // Confirming an empty nickname is refused with a toast, before any request is sent.
        tap(dialog, "确定");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        input.setText("小明");
        tap(dialog, "确定");
        await(() -> "小明".equals(shown(R.id.user_info_nick)));

        profile.findViewById(R.id.user_info_nick_item).performClick();
        // user_info_nick_item opens the sex choice; the sex shown starts as the undisclosed label
        // because start stored 0.
        tap(latestDialog(), "女");
        await(() -> "女".equals(shown(R.id.user_info_sex)));
        // The female choice is stored as code 2, which shows that the server reply updated
        // DayStore as well as the label.
        assertEquals("2", store.getUserValue("sex", ""));
    }

    @Test
    public void avatarIsCroppedSquareAndUploaded() throws Exception {
        // A 300×200 PNG is written to the cache dir and returned below as the picked image.
        File picked = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // user_info_uid_item opens the dialog that offers the gallery as a photo source.
        profile.findViewById(R.id.user_info_uid_item).performClick();
        tap(latestDialog(), "从相册选择");
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries the file Uri, and the profile answers it by starting the crop
        // screen.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop screen is the next start recorded for a result, so open builds it from that
        // intent.
        UCropActivity crop = open(UCropActivity.class);
        tap(crop.getWindow().getDecorView(), "裁剪");
        Uri output = shadowOf(crop).getResultIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), size);
        // The square crop of a 300×200 image keeps the shorter side, so both sides come out as
        // 200.
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);

        handBack(crop);
        // After handBack, the cropped file is uploaded; the stored avatar URL then contains the
        // server's /file/ path.
        await(() -> store.getUserValue("avatar_url", "").contains("/file/"));
    }

    @Test
    public void mobileIsChanged() throws Exception {
        profile.findViewById(R.id.mobile).performClick();
        tap(latestDialog(), "更换手机号");
        UserBindMobileActivity bind = open(UserBindMobileActivity.class);
        bind.mobileInput.setText(MOBILE);
        bind.sendCodeButton.performClick();
        // Entering the current number is refused at once with a toast.
        assertEquals("新手机号不能和现在一样", ShadowToast.getTextOfLatestToast());

        bind.mobileInput.setText("13900000009");
        bind.sendCodeButton.performClick();
        await(() -> bind.countingDown);
        // The code the server issued to the new number completes the bind.
        bind.verifyInput.setText(server.lastCode("13900000009"));
        bind.bindButton.performClick();
        await(bind::isFinishing);
        // The bind screen's result must reach the profile, which then shows the new number.
        handBack(bind);
        assertEquals("13900000009", shown(R.id.user_info_mobile));
    }

    @Test
    public void passwordIsSetThenLogoutThenPasswordLoginAsksHowToSync() throws Exception {
        // The label reads "set password" while the user has none, and the old-password row is
        // hidden.
        assertEquals("设置密码", shown(R.id.user_info_password));
        profile.findViewById(R.id.user_info_password_item).performClick();
        UserModifyPasswordActivity password = open(UserModifyPasswordActivity.class);
        assertEquals(View.GONE, password.findViewById(R.id.user_password_old_item).getVisibility());
        ((EditText) password.findViewById(R.id.new_password_edit_text)).setText("secret1");
        ((EditText) password.findViewById(R.id.new_password_confirm_edit_text)).setText("secret2");
        password.confirmButton.performClick();
        // Mismatched entries are refused locally with a toast.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.new_password_confirm_edit_text)).setText("secret1");
        password.confirmButton.performClick();
        await(password::isFinishing);
        handBack(password);
        // After the password is set, the label becomes "change password".
        assertEquals("修改密码", shown(R.id.user_info_password));

        // user_info_close_item is the logout row; its confirm dialog clears the login and starts
        // MainActivity.
        profile.findViewById(R.id.user_info_close_item).performClick();
        tap(latestDialog(), "确定");
        assertFalse(store.isLogin());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // In this screen, wechatTab brings up the password login fragment, which the idle then
        // lets appear.
        login.wechatTab.performClick();
        ShadowLooper.idleMainLooper();
        PwdLoginFragment pwd = login.passwordLoginFragment;
        pwd.phoneInput.setText(MOBILE);
        // "short" is refused with a toast; "secret1", the password set above, is the one accepted.
        pwd.passwordInput.setText("short");
        pwd.agreementCheck.setChecked(true);
        pwd.loginButton.performClick();
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        pwd.passwordInput.setText("secret1");
        pwd.loginButton.performClick();
        // For this login the reply opens newUserDialog, where the user must choose how to sync.
        await(() -> login.newUserDialog != null);
        View dialog = login.newUserDialog.getWindow().getDecorView();
        dialog.findViewById(R.id.newUserAgree).performClick();
        // Agreeing without choosing an option leaves the login screen open. Only after
        // iLoveEveryDayRadio is chosen does agreeing finish the login.
        assertFalse(login.isFinishing());
        dialog.findViewById(R.id.iLoveEveryDayRadio).performClick();
        dialog.findViewById(R.id.newUserAgree).performClick();
        await(login::isFinishing);
        assertTrue(store.isLogin());
        // The login stores has_password as "true", matching the password set earlier in this test.
        assertEquals("true", store.getUserValue("has_password", ""));
    }

    @Test
    public void closeAccountClearsTheUser() throws Exception {
        profile.findViewById(R.id.user_info_wx_nick_item).performClick();
        // The close screen is started without a result, so it is built from
        // getNextStartedActivity.
        UserCloseActivity close = Robolectric.buildActivity(UserCloseActivity.class, shadow.getNextStartedActivity()).setup().get();
        // Close stays disabled until a reason row is chosen.
        assertFalse(close.closeButton.isEnabled());
        close.findViewById(R.id.user_close_item_1).performClick();
        close.closeButton.performClick();
        // The first Close tap only reveals close_reason_layout; the share button there sends the
        // request that closes the account.
        assertEquals(View.VISIBLE, close.findViewById(R.id.close_reason_layout).getVisibility());
        close.findViewById(R.id.user_close_share_button).performClick();
        await(() -> "注销完成！".equals(ShadowToast.getTextOfLatestToast()));
        // Closing the account removes the token and clears the login flag.
        assertNull(store.getUserValue("token", null));
        assertFalse(store.isLogin());
    }
}
