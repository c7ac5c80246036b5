/*
 * Handles the two clicks on the password-login page. Action 0 checks the phone number, the
 * password and the agreement, then sends the login request. Any other value ticks the agreement
 * box from the privacy dialog. Each failed check shows a toast or the dialog and stops without
 * sending.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.pay.SignedRequest;
import util.AppInfo;

import java.util.regex.Pattern;

// 密码登录点击
public final class PwdLoginClickListener implements View.OnClickListener {

    public final int action;
    public final PwdLoginFragment fragment;

    public PwdLoginClickListener(PwdLoginFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public void onClick(View v) {
        switch (action) {
            case 0: {
                String mobile = fragment.phoneInput.getText().toString();
                boolean phoneValid = false;
                // Same phone check as the code-login page: 11 digits, a 1 and then 3, 5, 6, 7, 8
                // or 9, with a centered toast when it fails.
                if (mobile.length() == 0) {
                    Toast toast = Toast.makeText(fragment.context, "请输入手机号", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (Pattern.compile("^[1][356789][0-9]{9}$").matcher(mobile).matches()) {
                    phoneValid = true;
                } else {
                    Toast toast = Toast.makeText(fragment.context, "请输入正确的手机号", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                if (phoneValid) {
                    mobile = fragment.phoneInput.getText().toString();
                    String password = fragment.passwordInput.getText().toString();
                    // Accepts 6 to 20 printable ASCII characters from ! to ~, so spaces and
                    // non-ASCII letters are rejected. For example, "abc123" passes and "abc12"
                    // fails.
                    if (!Pattern.compile("^[\\x21-\\x7E]{6,20}$").matcher(password).matches()) {
                        Toast.makeText(fragment.context, "请输入正确的密码", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (!fragment.agreementCheck.isChecked()) {
                        fragment.showPrivacyDialog();
                        break;
                    }
                    // The button is disabled while the request runs. The password goes through
                    // AppInfo.encodePassword before it is added to the request.
                    fragment.loginButton.setEnabled(false);
                    SignedRequest request = new SignedRequest("https://app.example/app/api/user/loginPwd.php");
                    request.put(mobile, "mobile");
                    request.put(AppInfo.encodePassword(password), "password");
                    request.send(new PwdLoginCallback(fragment));
                    break;
                }
                break;
            }
            default: {
                // 隐私政策弹窗中的同意按钮
                fragment.agreementCheck.setChecked(true);
                break;
            }
        }
    }
}
