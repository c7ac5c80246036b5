/*
 * Serves two roles for the user info screen: as a dialog action it logs out, and as the WeChat
 * reply handler it binds the account. onClick dismisses the dialog, clears the store with flag
 * false, restarts MainActivity in a fresh task and then calls DateUtil.afterLogout. onResp ignores
 * any reply whose error code is not 0. Otherwise it sends the returned authorization code in a
 * signed request, and the result goes to SettingsUpdateCallback.
 */
package app.callback;

import android.content.Intent;

import app.analytics.AnalyticsTracker;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import app.pay.SignedRequest;
import util.DateUtil;

import cn.sollelor.bigdays.ui.activity.MainActivity;
import cn.sollelor.bigdays.ui.activity.UserInfoActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WechatBindCallback implements AnalyticsTracker, QMUIDialogAction.ActionListener {
    public final UserInfoActivity activity;

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
        activity.prefs.clearAll(false);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        DateUtil.afterLogout(activity);
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp.errCode != 0) {
            return;
        }
        // The cast assumes the reply answers the SendAuth request sent by UserInfoClickListener.
        String code = ((SendAuth.Resp) resp).code;
        SignedRequest request = new SignedRequest(activity, "https://app.example/bigDays/api/user/bindWX.php");
        request.put("bind", "type");
        request.put(code, "wx_code");
        request.send(new SettingsUpdateCallback(activity));
    }

    public WechatBindCallback(UserInfoActivity activity) {
        this.activity = activity;
    }
}
