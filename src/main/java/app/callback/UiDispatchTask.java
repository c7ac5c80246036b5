package app.callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Toast;

import app.daydb.DayStore;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import app.display.DensityUtil;
import app.ui.CodeLoginCallback;
import app.ui.CodeLoginFragment;
import app.ui.EventPagerFragment;
import app.ui.PwdLoginCallback;
import app.ui.PwdLoginFragment;
import app.ui.SendCodeCallback;

import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.MainActivity;
import cn.sollelor.bigdays.ui.activity.UserBindMobileActivity;
import cn.sollelor.bigdays.ui.activity.UserInfoActivity;
import cn.sollelor.bigdays.ui.activity.UserModifyPasswordActivity;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a callback result on the UI thread; {@code kind} selects what is done with target and arg.
 */
public final class UiDispatchTask implements Runnable {
    /**
     * Kinds 0 to 14 pick a case, and any other value falls to the default tab case. target and arg
     * must have the types that kind casts to, or run() throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object arg;

    /**
     * Touches views and shows toasts, so every caller posts it with runOnUiThread.
     */
    @Override
    public final void run() {
        int i = kind;
        Object obj = arg;
        Object obj2 = target;
        switch (i) {
            case 0:
                EventDetailActivity.ImageLoadCallback task = (EventDetailActivity.ImageLoadCallback) obj2;
                Bitmap bitmap = (Bitmap) obj;
                task.activity.coverImage.setImageBitmap(bitmap);
                return;
            case 1:
                EventDetailActivity.UploadCallback dialog = (EventDetailActivity.UploadCallback) obj2;
                String msg = (String) obj;
                dialog.getClass();
                // The "e1" suffix tells this failure apart from the "e2" and "e3" toasts in
                // UploadFailToast.
                String err = "图片上传失败e1" + msg;
                Toast.makeText(dialog.activity, err, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                LoginResultCallback task2 = (LoginResultCallback) obj2;
                JSONObject result = (JSONObject) obj;
                task2.activity.handleLoginResponse(result);
                return;
            case 3:
                LoginResultCallback task3 = (LoginResultCallback) obj2;
                String msg2 = (String) obj;
                Toast.makeText(task3.activity, msg2, Toast.LENGTH_SHORT).show();
                return;
            case 4:
                VerCodeCallback task4 = (VerCodeCallback) obj2;
                String msg3 = (String) obj;
                UserBindMobileActivity activity2 = task4.activity;
                Toast.makeText(activity2.activity, "发送失败，" + msg3, Toast.LENGTH_SHORT).show();
                // Re-enabled after the failure toast so the user can request a code again.
                activity2.sendCodeButton.setEnabled(true);
                return;
            case 5:
                BindMobileCallback task5 = (BindMobileCallback) obj2;
                String msg4 = (String) obj;
                UserBindMobileActivity activity3 = task5.activity;
                activity3.bindButton.setEnabled(true);
                Toast.makeText(activity3.activity, msg4, Toast.LENGTH_SHORT).show();
                return;
            case 6:
                CloseAccountCallback task6 = (CloseAccountCallback) obj2;
                QMUITipDialog dialog2 = (QMUITipDialog) obj;
                task6.getClass();
                // Dismissed before MainActivity starts with a cleared task, which ends this
                // activity.
                dialog2.dismiss();
                Context context = task6.activity;
                Toast.makeText(context, "注销完成！", Toast.LENGTH_SHORT).show();
                // Passes true here, while the logout path in WechatBindCallback clears with false.
                new DayStore(context, 1).clearAll(true);
                Intent intent = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                intent.setFlags(268468224);
                context.startActivity(intent);
                return;
            case 7:
                SettingsUpdateCallback task7 = (SettingsUpdateCallback) obj2;
                String msg5 = (String) obj;
                Toast.makeText(task7.activity, msg5, Toast.LENGTH_SHORT).show();
                return;
            case 8:
                UserInfoActivity.ApiResultHandler task8 = (UserInfoActivity.ApiResultHandler) obj2;
                JSONObject profile = (JSONObject) obj;
                task8.getClass();
                try {
                    // Each field is optional. Only fields present in the response overwrite stored
                    // values, and the rest keep their old values.
                    boolean hasField = profile.has("nicename");
                    UserInfoActivity activity4 = task8.activity;
                    if (hasField) {
                        activity4.prefs.setUserValue("nice_name", profile.getString("nicename"));
                    }
                    if (profile.has("sex")) {
                        DayStore prefs = activity4.prefs;
                        int sex = profile.getInt("sex");
                        prefs.getClass();
                        // sex arrives as an int and is stored as text, for example 2 becomes "2".
                        prefs.setUserValue("sex", String.valueOf(sex));
                    }
                    if (profile.has("avatarUrl")) {
                        activity4.prefs.setUserValue("avatar_url", profile.getString("avatarUrl"));
                    }
                    int backgroundColor = UserInfoActivity.DEFAULT_VALUE;
                    // Runs after every value is stored, so the profile view reads the new values.
                    activity4.refreshProfile();
                    return;
                } catch (JSONException exc) {
                    exc.printStackTrace();
                    return;
                }
            case 9:
                PasswordSetCallback task9 = (PasswordSetCallback) obj2;
                String msg6 = (String) obj;
                UserModifyPasswordActivity activity5 = task9.activity;
                Toast.makeText(activity5, msg6, Toast.LENGTH_SHORT).show();
                activity5.confirmButton.setEnabled(true);
                return;
            case 10:
                PwdLoginCallback task10 = (PwdLoginCallback) obj2;
                JSONObject loginData = (JSONObject) obj;
                PwdLoginFragment fragment = task10.owner;
                // Re-enabled before the response is handled, so the button works again whatever
                // the result is.
                fragment.loginButton.setEnabled(true);
                fragment.activity.handleLoginResponse(loginData);
                return;
            case 11:
                PwdLoginCallback task11 = (PwdLoginCallback) obj2;
                String msg7 = (String) obj;
                PwdLoginFragment fragment2 = task11.owner;
                fragment2.loginButton.setEnabled(true);
                // The only error toast here that uses LENGTH_LONG.
                Toast.makeText(fragment2.context, msg7, Toast.LENGTH_LONG).show();
                return;
            case 12:
                SendCodeCallback task12 = (SendCodeCallback) obj2;
                String msg8 = (String) obj;
                CodeLoginFragment fragment3 = task12.owner;
                Toast.makeText(fragment3.context, "发送失败，" + msg8, Toast.LENGTH_SHORT).show();
                fragment3.sendCodeButton.setEnabled(true);
                return;
            case 13:
                CodeLoginCallback task13 = (CodeLoginCallback) obj2;
                JSONObject loginData2 = (JSONObject) obj;
                CodeLoginFragment fragment4 = task13.owner;
                fragment4.loginButton.setEnabled(true);
                fragment4.activity.handleLoginResponse(loginData2);
                return;
            case 14:
                CodeLoginCallback task14 = (CodeLoginCallback) obj2;
                String msg9 = (String) obj;
                CodeLoginFragment fragment5 = task14.owner;
                fragment5.loginButton.setEnabled(true);
                Toast.makeText(fragment5.context, msg9, Toast.LENGTH_SHORT).show();
                return;
            default:
                EventPagerFragment.TabConfigurator task15 = (EventPagerFragment.TabConfigurator) obj2;
                TabLayout.Tab tab = (TabLayout.Tab) obj;
                // The same 5 dp margin goes on both the left and the right.
                int margin = DensityUtil.dpToPx(task15.fragment.context, 5);
                ViewGroup.LayoutParams layoutParams = tab.view.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
                tab.view.setLayoutParams(layoutParams);
                return;
        }
    }

    public UiDispatchTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }
}
