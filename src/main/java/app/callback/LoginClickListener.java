/*
 * Handles several taps on the login screen, chosen by action. Action 0 starts WeChat sign-in, 1
 * switches to the SMS login fragment, 2 switches to the password login fragment, and any other
 * value cancels the new-user dialog. Sign-in goes ahead only once the current fragment reports the
 * agreement accepted. The WeChat reply handler is placed on the application object before the
 * request is sent.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import app.login.AgreementHost;
import app.observer.IndexedObserver;

import cn.sollelor.bigdays.MyApplication;
import cn.sollelor.bigdays.ui.activity.LoginActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // The cast assumes the fragment shown at that moment implements AgreementHost; any
                // other fragment throws ClassCastException here.
                AgreementHost agreementHost = (AgreementHost) activity.currentFragment;
                if (!agreementHost.isAgreed()) {
                    agreementHost.showPrivacyDialog();
                    return;
                }
                ((MyApplication) activity.getApplication()).wechatHandler = new IndexedObserver(1, activity);
                // The app id is registered with the SDK before any request is sent; the handler
                // assigned just above is already in place when the reply arrives.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                // When the WeChat app is missing, nothing is sent and the user gets a toast
                // instead.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
                return;
            case 1:
                // Each switch hides the link to the mode being opened and shows the other one,
                // sets the title and swaps the fragment.
                activity.passwordTab.setVisibility(View.GONE);
                activity.wechatTab.setVisibility(View.VISIBLE);
                activity.titleBar.setTitle("短信登录/注册");
                activity.showFragment(activity.smsLoginFragment);
                return;
            case 2:
                activity.wechatTab.setVisibility(View.GONE);
                activity.passwordTab.setVisibility(View.VISIBLE);
                activity.titleBar.setTitle("密码登录");
                activity.showFragment(activity.passwordLoginFragment);
                return;
            default:
                activity.newUserDialog.cancel();
                return;
        }
    }

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
