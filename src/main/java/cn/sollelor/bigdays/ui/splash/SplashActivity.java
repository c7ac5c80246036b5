/*
 * Decides at launch whether to ask for agreement to the terms, refresh a logged-in session, or go
 * straight on. While the stored agree_terms value is missing or "0", a non-cancelable dialog with
 * two document links is shown, its buttons go to DialogButtonListener with codes 0 and 1, and
 * onCreate stops there. Otherwise a DayStore is opened. For a logged-in user a signed token
 * request is sent, and LoginCallback saves the profile, restarts three syncs and posts
 * LoginResultTask. A user who is not logged in goes to goToMain directly.
 */
package cn.sollelor.bigdays.ui.splash;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sollelor.bigdays.R;

import androidx.appcompat.app.AppCompatActivity;

import app.daydb.DayStore;
import app.daydb.EventStore;

import app.pay.SignCallback;
import app.pay.SignedRequest;

import app.sync.CategorySync;
import app.sync.EventSync;
import app.sync.MoodSync;

import tasks.DialogButtonListener;
import tasks.EnterMainTask;
import tasks.LoginResultTask;

import util.AppInfo;
import common.WindowStyler;

import util.DateUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Stays null while the terms dialog is showing, because it is only created after that check;
     * LoginCallback writes through it.
     */
    public DayStore userSession;
    public EventStore settings;
    public Calendar calendar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        WindowStyler.apply(this);

        settings = new EventStore(this, 2);
        calendar = Calendar.getInstance();
        DateUtil.init(this);

        // The terms dialog is shown until the user has agreed to them
        String isAgreed = settings.dbHelper.getPreference("agree_terms");
        // A missing value and "0" both lead to the prompt; any other stored string counts as
        // agreed.
        boolean shouldPrompt = isAgreed == null || isAgreed.equals("0");

        if (shouldPrompt) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // show() comes before the window setup because the dialog builds its own content when
            // first shown, so dialog_term is set afterwards. Being non-cancelable, back press
            // cannot dismiss it without a choice.
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_term);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.dimAmount = 0.5f;
                // Plain assignment replaces the window's other flags with just the dim flag, which
                // applies the 0.5 dim behind the dialog.
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(params);
                TextView dialogMessage = window.findViewById(R.id.dialogMessage);
                dialogMessage.append("欢迎使用" + getString(R.string.app_name) + "我们非常重视您的隐私和个人信息保护。\n");
                dialogMessage.append("未经您的授权,我们不会收集、使用和共享您的个人信息。\n");
                dialogMessage.append("在您使用我们的服务前请充分阅读并理解");
                dialogMessage.append(AppInfo.buildLinkText(this, "《用户协议》", "https://app.vendor.example/doc/bigdays/terms.html", true));
                dialogMessage.append("和");
                dialogMessage.append(AppInfo.buildLinkText(this, "《隐私政策》", "https://app.vendor.example/doc/bigdays/privacy.html", true));
                // Without a link movement method the link text would show but not respond to taps.
                dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());

                TextView button = window.findViewById(R.id.agree);
                button.setOnClickListener(new DialogButtonListener(this, dialog, 0));
                button = window.findViewById(R.id.deny);
                button.setOnClickListener(new DialogButtonListener(this, dialog, 1));
            }
            // Returns so no login check or navigation runs until the user answers the dialog.
            return;
        }

        userSession = new DayStore(this, 1);
        boolean shouldLogin = userSession.isLogin();
        // Only the not-logged-in branch sets this; the logged-in branch leaves the next step to
        // LoginCallback.
        boolean canEnterMain = false;
        if (shouldLogin) {
            SignedRequest request = new SignedRequest(this, "https://app.vendor.example/bigDays/api/user/loginToken.php");
            request.send(new LoginCallback());
        } else {
            canEnterMain = true;
        }

        if (canEnterMain) {
            goToMain();
        }
    }

    public final void goToMain() {
        // Each call starts a new background thread for EnterMainTask.
        EnterMainTask enterMainTask = new EnterMainTask(this, 0);
        Thread thread = new Thread(enterMainTask);
        thread.start();
    }

    public final class LoginCallback implements SignCallback {
        @Override
        public final void onSuccess(JSONObject data) {
            try {
                // Every value is stored as a string: numbers through String.valueOf and
                // has_password as "true" or "false". Some local keys differ from the reply's, e.g.
                // nicename is stored as nice_name.
                userSession.setUserValue("uid", String.valueOf(data.getInt("uid")));
                userSession.setUserValue("token", data.getString("token"));
                userSession.setUserValue("mobile", data.getString("mobile"));
                userSession.setUserValue("nice_name", data.getString("nicename"));
                userSession.setUserValue("avatar_url", data.getString("avatarurl"));
                userSession.setUserValue("sex", String.valueOf(data.getInt("sex")));
                userSession.setUserValue("wx_nick_name", data.getString("wx_nickname"));
                userSession.setUserValue("has_password", data.getBoolean("has_password") ? "true" : "false");
                userSession.setUserValue("register_date", data.getString("registerDate"));

                // Each sync gets the reply's update time for its own data kind, and all three
                // restart before the success result is posted.
                MoodSync moodSync = new MoodSync(SplashActivity.this, data.getString("mood_update_time"));
                moodSync.restartUpload();

                CategorySync categorySync = new CategorySync(SplashActivity.this, data.getString("category_update_time"));
                categorySync.restartUpload();

                EventSync eventSync = new EventSync(SplashActivity.this, data.getString("event_update_time"));
                eventSync.restartUpload();

                // runOnUiThread keeps the result step on the main thread whichever thread delivers
                // the callback; 1 marks success, 0 failure.
                runOnUiThread(new LoginResultTask(SplashActivity.this, 1));
            } catch (JSONException e) {
                // Any missing or mistyped key ends up here. Values already written stay stored,
                // and the start goes on as on an error.
                e.printStackTrace();
                runOnUiThread(new LoginResultTask(SplashActivity.this, 0));
            }
        }

        @Override
        public final void onError(int code, String message) {
            // A failed request is treated like a malformed reply; code and message are not used.
            runOnUiThread(new LoginResultTask(SplashActivity.this, 0));
        }
    }
}
