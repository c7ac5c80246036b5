/*
 * Handles three clicks on the code-login page, chosen by action: 0 requests a verification code, 1
 * submits the login, and any other value ticks the agreement box. Both network actions first need
 * isPhoneValid, which shows its own toast when it fails.
 */
package app.ui;

import android.view.View;

import app.pay.SignedRequest;

// 验证码登录点击
public final class CodeLoginClickListener implements View.OnClickListener {

    public final int action;
    public final CodeLoginFragment owner;

    public CodeLoginClickListener(CodeLoginFragment host, int action) {
        this.action = action;
        this.owner = host;
    }

    public void onClick(View v) {
        switch (action) {
            case 0: {
                if (owner.isPhoneValid()) {
                    // The button is disabled before sending so repeat taps cannot fire duplicate
                    // requests; SendCodeCallback takes over from here.
                    owner.sendCodeButton.setEnabled(false);
                    SignedRequest request = new SignedRequest("https://app.example/app/api/user/getVerCode.php");
                    String mobile = owner.phoneInput.getText().toString();
                    request.put(mobile, "mobile");
                    request.send(new SendCodeCallback(owner));
                    break;
                }
                break;
            }
            case 1: {
                if (owner.isPhoneValid()) {
                    // Login needs the agreement ticked. Otherwise the agreement dialog is shown
                    // and nothing is sent.
                    if (!owner.agreementCheck.isChecked()) {
                        owner.showPrivacyDialog();
                        break;
                    }
                    // The button is disabled while the request runs. The verification code is sent
                    // as typed, with no format check here.
                    owner.loginButton.setEnabled(false);
                    SignedRequest request = new SignedRequest("https://app.example/app/api/user/loginMobile.php");
                    String mobile = owner.phoneInput.getText().toString();
                    request.put(mobile, "mobile");
                    String verCode = owner.codeInput.getText().toString();
                    request.put(verCode, "verCode");
                    request.send(new CodeLoginCallback(owner));
                    break;
                }
                break;
            }
            default: {
                // 隐私协议弹窗中的同意按钮
                owner.agreementCheck.setChecked(true);
                break;
            }
        }
    }
}
