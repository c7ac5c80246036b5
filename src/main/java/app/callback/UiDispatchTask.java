/*
 * Gathers the UI work of many asynchronous callbacks in one Runnable. Each callback passes its own
 * instance as target and its result as arg. run casts both to the types its kind expects, then
 * updates views, shows toasts or hands data on. Any kind outside 0 to 14 falls to the tab setup
 * branch. A kind paired with the wrong target or arg type fails with ClassCastException only when
 * it runs.
 */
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
     * Selects the branch in run. The callers in this package use 2, 3 and 6, and any unmatched
     * value goes to the tab branch.
     */
    public final int kind;
    /**
     * The callback that created the task. Its type must fit kind, since run casts it without a
     * check.
     */
    public final Object target;
    /**
     * The result to apply: a Bitmap, a JSONObject, an error String, a tip dialog or a tab,
     * depending on kind.
     */
    public final Object arg;

    /**
     * Touches views and shows toasts, so every caller posts it to the UI thread.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EventDetailActivity.ImageLoadCallback imageCallback = (EventDetailActivity.ImageLoadCallback) target;
                Bitmap bitmap = (Bitmap) arg;
                // Kind 0 shows a loaded cover bitmap in the detail screen.
                imageCallback.activity.coverImage.setImageBitmap(bitmap);
                return;
            case 1:
                EventDetailActivity.UploadCallback uploadCallback = (EventDetailActivity.UploadCallback) target;
                String uploadError = (String) arg;
                // Kind 1 appends the error text to a fixed prefix. The e1 marker keeps this toast
                // apart from the e2 and e3 toasts of UploadFailToast.
                String err = "图片上传失败e1" + uploadError;
                Toast.makeText(uploadCallback.activity, err, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                LoginResultCallback loginCallback = (LoginResultCallback) target;
                JSONObject result = (JSONObject) arg;
                // Kind 2 passes the login response to the activity unchanged.
                loginCallback.activity.handleLoginResponse(result);
                return;
            case 3:
                LoginResultCallback loginErrorCallback = (LoginResultCallback) target;
                String loginError = (String) arg;
                Toast.makeText(loginErrorCallback.activity, loginError, Toast.LENGTH_SHORT).show();
                return;
            case 4:
                VerCodeCallback verCodeCallback = (VerCodeCallback) target;
                String verCodeError = (String) arg;
                UserBindMobileActivity verCodeActivity = verCodeCallback.activity;
                // Kind 4 uses the bind activity's own activity field as the toast context, and it
                // re-enables the send button so another code can be requested.
                Toast.makeText(verCodeActivity.activity, "发送失败，" + verCodeError, Toast.LENGTH_SHORT).show();
                verCodeActivity.sendCodeButton.setEnabled(true);
                return;
            case 5:
                BindMobileCallback bindCallback = (BindMobileCallback) target;
                String bindError = (String) arg;
                UserBindMobileActivity bindActivity = bindCallback.activity;
                // Kind 5 re-enables the bind button before the error toast so the user can retry.
                bindActivity.bindButton.setEnabled(true);
                Toast.makeText(bindActivity.activity, bindError, Toast.LENGTH_SHORT).show();
                return;
            case 6:
                CloseAccountCallback closeCallback = (CloseAccountCallback) target;
                QMUITipDialog waitDialog = (QMUITipDialog) arg;
                // Kind 6 closes the wait dialog first. It then clears the local store with flag
                // true and starts MainActivity with NEW_TASK and CLEAR_TASK, so Back cannot return
                // to the closed account's screens.
                waitDialog.dismiss();
                Context context = closeCallback.activity;
                Toast.makeText(context, "注销完成！", Toast.LENGTH_SHORT).show();
                new DayStore(context, 1).clearAll(true);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                return;
            case 7:
                SettingsUpdateCallback settingsCallback = (SettingsUpdateCallback) target;
                String settingsError = (String) arg;
                Toast.makeText(settingsCallback.activity, settingsError, Toast.LENGTH_SHORT).show();
                return;
            case 8:
                UserInfoActivity.ApiResultHandler profileHandler = (UserInfoActivity.ApiResultHandler) target;
                JSONObject profile = (JSONObject) arg;
                try {
                    // Each profile field is copied only when present, so a partial response keeps
                    // the other stored values. sex is stored as its decimal string, e.g. 2 becomes
                    // "2".
                    boolean hasField = profile.has("nicename");
                    UserInfoActivity infoActivity = profileHandler.activity;
                    if (hasField) {
                        infoActivity.prefs.setUserValue("nice_name", profile.getString("nicename"));
                    }
                    if (profile.has("sex")) {
                        DayStore prefs = infoActivity.prefs;
                        int sex = profile.getInt("sex");
                        prefs.setUserValue("sex", String.valueOf(sex));
                    }
                    if (profile.has("avatarUrl")) {
                        infoActivity.prefs.setUserValue("avatar_url", profile.getString("avatarUrl"));
                    }
                    // The refresh runs only if every present field was read. A JSONException, such
                    // as a sex value that is not an int, skips it, while values already written
                    // stay stored.
                    infoActivity.refreshProfile();
                    return;
                } catch (JSONException exc) {
                    exc.printStackTrace();
                    return;
                }
            case 9:
                PasswordSetCallback passwordCallback = (PasswordSetCallback) target;
                String passwordError = (String) arg;
                UserModifyPasswordActivity passwordActivity = passwordCallback.activity;
                Toast.makeText(passwordActivity, passwordError, Toast.LENGTH_SHORT).show();
                // Kind 9 re-enables the confirm button after showing the error.
                passwordActivity.confirmButton.setEnabled(true);
                return;
            case 10:
                PwdLoginCallback pwdLoginCallback = (PwdLoginCallback) target;
                JSONObject pwdLoginData = (JSONObject) arg;
                PwdLoginFragment pwdFragment = pwdLoginCallback.owner;
                // Kinds 10 and 13 re-enable the login button before passing the response on. Kinds
                // 11 and 14 re-enable it before the error toast; kind 11 alone uses a long toast.
                pwdFragment.loginButton.setEnabled(true);
                pwdFragment.activity.handleLoginResponse(pwdLoginData);
                return;
            case 11:
                PwdLoginCallback pwdErrorCallback = (PwdLoginCallback) target;
                String pwdLoginError = (String) arg;
                PwdLoginFragment pwdErrorFragment = pwdErrorCallback.owner;
                pwdErrorFragment.loginButton.setEnabled(true);
                Toast.makeText(pwdErrorFragment.context, pwdLoginError, Toast.LENGTH_LONG).show();
                return;
            case 12:
                SendCodeCallback sendCodeCallback = (SendCodeCallback) target;
                String sendCodeError = (String) arg;
                CodeLoginFragment sendCodeFragment = sendCodeCallback.owner;
                Toast.makeText(sendCodeFragment.context, "发送失败，" + sendCodeError, Toast.LENGTH_SHORT).show();
                // Kind 12 re-enables the send-code button after the failure toast.
                sendCodeFragment.sendCodeButton.setEnabled(true);
                return;
            case 13:
                CodeLoginCallback codeLoginCallback = (CodeLoginCallback) target;
                JSONObject codeLoginData = (JSONObject) arg;
                CodeLoginFragment codeFragment = codeLoginCallback.owner;
                codeFragment.loginButton.setEnabled(true);
                codeFragment.activity.handleLoginResponse(codeLoginData);
                return;
            case 14:
                CodeLoginCallback codeErrorCallback = (CodeLoginCallback) target;
                String codeLoginError = (String) arg;
                CodeLoginFragment codeErrorFragment = codeErrorCallback.owner;
                codeErrorFragment.loginButton.setEnabled(true);
                Toast.makeText(codeErrorFragment.context, codeLoginError, Toast.LENGTH_SHORT).show();
                return;
            default:
                EventPagerFragment.TabConfigurator tabConfigurator = (EventPagerFragment.TabConfigurator) target;
                TabLayout.Tab tab = (TabLayout.Tab) arg;
                // The default branch gives the tab 5 dp of margin on each side, converted to
                // pixels with the fragment's context. The cast below assumes the tab view's layout
                // params are MarginLayoutParams.
                int margin = DensityUtil.dpToPx(tabConfigurator.fragment.context, 5);
                ViewGroup.LayoutParams layoutParams = tab.view.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
                // Setting the params again makes the view request a new layout; changing the
                // object's fields alone would not apply the margins.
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
