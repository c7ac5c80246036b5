/*
 * Hosts the login screen. A code-login fragment and a password-login fragment are swapped inside
 * R.id.content by showFragment, and three tab views are wired to LoginClickListener ids 0 to 2.
 * handleLoginResponse either completes login directly or first shows a new-user dialog, whose
 * agree button hands the same response to a LoginSyncClickListener. onLoginSuccess stores the
 * account fields through DayStore and starts mood, category and event syncs. It then polls them
 * every second and, once none is in state 1, flags a full reload and finishes.
 */
package cn.sollelor.bigdays.ui.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.DispatchClickListener;
import app.callback.LoginClickListener;
import app.callback.LoginSyncClickListener;
import app.callback.LoginTabClickListener;
import app.daydb.DayStore;
import app.sync.CategorySync;
import app.sync.EventSync;
import app.sync.MoodSync;
import app.ui.CodeLoginFragment;
import app.ui.PwdLoginFragment;
import app.ui.adapter.RoutingClickListener;

import cn.sollelor.bigdays.R;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

import widget.TitleBar;

import event.model.EventRegistry;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.DateUtil;

public class LoginActivity extends AppCompatActivity {

    public LinearLayout smsTab, passwordTab, wechatTab;
    public TitleBar titleBar;
    public AlertDialog newUserDialog;
    public FragmentManager fragmentManager;
    public CodeLoginFragment smsLoginFragment;
    public PwdLoginFragment passwordLoginFragment;
    public Fragment currentFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The login fragments are built anew below, so the framework is not handed the old ones to
        // restore: they take the activity in their constructor and can't be re-made by it.
        super.onCreate(null);
        setContentView(R.layout.activity_login);
        titleBar = new TitleBar(this, "");
        smsLoginFragment = new CodeLoginFragment(this);
        passwordLoginFragment = new PwdLoginFragment(this);
        fragmentManager = getSupportFragmentManager();
        smsTab = findViewById(R.id.tab1);
        passwordTab = findViewById(R.id.tab2);
        wechatTab = findViewById(R.id.tab3);
        smsTab.setOnClickListener(new LoginClickListener(this, 0));
        passwordTab.setOnClickListener(new LoginClickListener(this, 1));
        wechatTab.setOnClickListener(new LoginClickListener(this, 2));
        // The screen opens on the SMS code login, with the password tab hidden and the third tab
        // visible.
        passwordTab.setVisibility(View.GONE);
        wechatTab.setVisibility(View.VISIBLE);
        titleBar.setTitle("短信登录/注册");
        showFragment(smsLoginFragment);
    }

    /**
     * The password fragment enters from the left and the other from the right. Fragments are
     * hidden rather than removed, so each is added once and keeps its state across switches.
     */
    public final void showFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        int enterAnim, exitAnim;
        if (fragment == passwordLoginFragment) {
            enterAnim = R.anim.anim_in_left;
            exitAnim = R.anim.anim_out_right;
        } else {
            enterAnim = R.anim.anim_in_right;
            exitAnim = R.anim.anim_out_left;
        }
        ft.setCustomAnimations(enterAnim, exitAnim);
        if (currentFragment != null)
            ft.hide(currentFragment);
        if (fragment.isAdded())
            ft.show(fragment);
        else
            ft.add(R.id.content, fragment);
        currentFragment = fragment;
        ft.commit();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    public final void handleLoginResponse(JSONObject content) {
        try {
            // A missing "new_user" key or a true value goes straight to onLoginSuccess; only an
            // explicit false opens the new-user dialog. A JSONException is only logged, so nothing
            // further happens.
            if (!content.has("new_user") || content.getBoolean("new_user")) {
                onLoginSuccess(content);
            } else {
                showNewUserDialog(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showNewUserDialog(final JSONObject content) {
        // The window is styled after show(), then its content is replaced by the custom layout;
        // the dialog cannot be cancelled, so only its own buttons close it.
        newUserDialog = new AlertDialog.Builder(this).create();
        newUserDialog.show();
        newUserDialog.setCancelable(false);
        Window window = newUserDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_login_new_user);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5F;
            window.setAttributes(layoutParams);
            QMUILinearLayout moreThanOneRadio = window.findViewById(R.id.moreThanOneRadio);
            TextView moreThanOneText = window.findViewById(R.id.moreThanOneText);
            CheckBox moreThanOneCheckBox = window.findViewById(R.id.moreThanOneCheckBox);
            QMUILinearLayout iLoveEveryDayRadio = window.findViewById(R.id.iLoveEveryDayRadio);
            TextView iLoveEveryDayText = window.findViewById(R.id.iLoveEveryDayText);
            CheckBox iLoveEveryDayCheckBox = window.findViewById(R.id.iLoveEveryDayCheckBox);
            // The two options get mirrored listeners: each receives its own views first, then the
            // other option's views, plus index 0 or 1.
            moreThanOneRadio.setOnClickListener(new LoginTabClickListener(this,
                    moreThanOneRadio, moreThanOneText, moreThanOneCheckBox,
                    iLoveEveryDayRadio, iLoveEveryDayText, iLoveEveryDayCheckBox, 0));
            iLoveEveryDayRadio.setOnClickListener(new LoginTabClickListener(this, iLoveEveryDayRadio,
                    iLoveEveryDayText, iLoveEveryDayCheckBox,
                    moreThanOneRadio, moreThanOneText, moreThanOneCheckBox, 1));
            window.findViewById(R.id.newUserPrivacy).setOnClickListener(new LoginClickListener(this, 3));
            // The agree button gets both check boxes and the original response, so the login can
            // finish with the chosen options.
            window.findViewById(R.id.newUserAgree).setOnClickListener(new LoginSyncClickListener(this,
                    moreThanOneCheckBox, content, iLoveEveryDayCheckBox));
        }
    }

    public final void onLoginSuccess(JSONObject content) {
        QMUITipDialog.Builder loadingBuilder = new QMUITipDialog.Builder(this);
        loadingBuilder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        loadingBuilder.setTipWord("正在同步...");
        QMUITipDialog loadingDialog = loadingBuilder.create();
        loadingDialog.show();
        DayStore dayDb = new DayStore(this, 1);
        try {
            // Every value is stored as a string: ints go through String.valueOf and the boolean
            // becomes "true" or "false". A missing key throws partway through, and values already
            // written stay stored.
            dayDb.setUserValue("isLogin", "true");
            dayDb.setUserValue("uid", String.valueOf(content.getInt("uid")));
            dayDb.setUserValue("token", content.getString("token"));
            dayDb.setUserValue("mobile", content.getString("mobile"));
            dayDb.setUserValue("nice_name", content.getString("nicename"));
            dayDb.setUserValue("avatar_url", content.getString("avatarurl"));
            dayDb.setUserValue("sex", String.valueOf(content.getInt("sex")));
            dayDb.setUserValue("wx_nick_name", content.getString("wx_nickname"));
            dayDb.setUserValue("has_password", content.getBoolean("has_password") ? "true" : "false");
            dayDb.setUserValue("register_date", content.getString("registerDate"));
            // Each sync is started with the server update time for its own kind, taken from the
            // response.
            MoodSync moodSync = new MoodSync(this, content.getString("mood_update_time"));
            moodSync.restartUpload();
            CategorySync categorySync = new CategorySync(this, content.getString("category_update_time"));
            categorySync.restartUpload();
            EventSync eventSync = new EventSync(this, content.getString("event_update_time"));
            eventSync.restartUpload();
            Timer timer = new Timer();
            // Poll every second until none of the three syncs is still running
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (moodSync.syncState != 1 &&
                            categorySync.syncState != 1 &&
                            eventSync.syncState != 1) {
                        timer.cancel();
                        loadingDialog.dismiss();
                        // MainActivity.onCreate sets this flag back to false.
                        EventRegistry.reloadAll = true;
                        DateUtil.afterLogin(LoginActivity.this);
                        finish();
                    }
                }
            }, 1000L, 1000L);
        } catch (JSONException e) {
            // On a parse failure the loading tip is dismissed and any open new-user dialog is
            // cancelled before the toast.
            loadingDialog.dismiss();
            if (newUserDialog != null) {
                newUserDialog.cancel();
            }
            Toast.makeText(this, "登录结果处理失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public final void showAgreementDialog(SpannableStringBuilder span, View.OnClickListener clickListener) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_agree_tip);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5F;
            window.setAttributes(layoutParams);
            TextView content = window.findViewById(R.id.text);
            // LinkMovementMethod lets clickable spans in the agreement text respond to taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(span, TextView.BufferType.SPANNABLE);
            window.findViewById(R.id.disagree).setOnClickListener(new DispatchClickListener(
                    2, dialog));
            // Agree routes through RoutingClickListener with id 4, carrying both the dialog and
            // the caller's listener; disagree gets only the dialog.
            window.findViewById(R.id.agree).setOnClickListener(new RoutingClickListener(
                    4, dialog, clickListener));
        }
    }

}
