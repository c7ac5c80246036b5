/*
 * Handles taps on the rows of the user info screen, with action choosing the row. Action 0 opens
 * the avatar sheet, 1 the nickname dialog, 2 the sex sheet and 3 the mobile sheet. Action 4 starts
 * WeChat binding, 5 opens password change and 6 opens account closing, and any other value shows a
 * logout confirmation. The sheets and dialogs built here hand the user's choice to other
 * listeners, such as AvatarPickerListener, SexSelectListener and BindMobileItemListener, which act
 * on the activity. Stored user values from activity.prefs prefill text and choose labels.
 */
package app.callback;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import cn.sollelor.bigdays.MyApplication;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.NicknameDialogListener;
import cn.sollelor.bigdays.ui.activity.SexSelectListener;
import cn.sollelor.bigdays.ui.activity.UserCloseActivity;
import cn.sollelor.bigdays.ui.activity.UserInfoActivity;
import cn.sollelor.bigdays.ui.activity.UserModifyPasswordActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class UserInfoClickListener implements View.OnClickListener {
    public final int action;
    public final UserInfoActivity activity;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                QMUIBottomSheet.BottomListSheetBuilder avatarSheet = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                avatarSheet.setSkinManager(QMUISkinManager.defaultInstance(activity));
                avatarSheet.setGravityCenter(true);
                avatarSheet.setAddCancelBtn(true);
                avatarSheet.setOnSheetItemClickListener(new AvatarPickerListener(activity));
                // Item order matters: AvatarPickerListener treats index 0 as camera and 1 as
                // gallery, so these two calls must stay in this order.
                avatarSheet.addItem("拍照");
                avatarSheet.addItem("从相册选择");
                avatarSheet.build().show();
                return;
            case 1:
                QMUIDialog.EditTextDialogBuilder nicknameDialog = new QMUIDialog.EditTextDialogBuilder(activity);
                nicknameDialog.setTitle("修改昵称");
                nicknameDialog.setPlaceholder("请输入昵称");
                // Prefills the stored nickname, or empty text when none is stored.
                nicknameDialog.setDefaultText(activity.prefs.getUserValue("nice_name", ""));
                nicknameDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                nicknameDialog.addAction(0, activity.getString(R.string.button_cancel), QMUIDialogAction.ACTION_PROP_NEUTRAL, new DismissCallback());
                nicknameDialog.addAction(0, activity.getString(R.string.button_confirm), QMUIDialogAction.ACTION_PROP_POSITIVE, new NicknameDialogListener(activity, nicknameDialog));
                nicknameDialog.show();
                // The cursor is placed after the last prefilled character, e.g. at 4 for a
                // four-character name.
                EditText editText = nicknameDialog.getEditText();
                editText.setSelection(editText.getText().length());
                return;
            case 2:
                QMUIBottomSheet.BottomListSheetBuilder sexSheet = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                sexSheet.setSkinManager(QMUISkinManager.defaultInstance(activity));
                sexSheet.setGravityCenter(true);
                sexSheet.setAddCancelBtn(true);
                sexSheet.setOnSheetItemClickListener(new SexSelectListener(activity));
                // The sheet reports these items to SexSelectListener as indexes 0, 1 and 2, in
                // this order.
                sexSheet.addItem("保密");
                sexSheet.addItem("男");
                sexSheet.addItem("女");
                sexSheet.build().show();
                return;
            case 3:
                QMUIBottomSheet.BottomListSheetBuilder mobileSheet = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                mobileSheet.setSkinManager(QMUISkinManager.defaultInstance(activity));
                mobileSheet.setGravityCenter(true);
                mobileSheet.setAddCancelBtn(true);
                mobileSheet.setOnSheetItemClickListener(new BindMobileItemListener(activity));
                // Only one item is added. Its label reads bind when the stored mobile is empty and
                // change otherwise, while BindMobileItemListener opens the same screen either way.
                mobileSheet.addItem(activity.prefs.getUserValue("mobile", "").equals("") ? "绑定手机号" : "更换手机号");
                mobileSheet.build().show();
                return;
            case 4:
                // Binding starts only when no WeChat nickname is stored; otherwise the tap does
                // nothing. The WechatBindCallback whose onResp sends the returned code is placed
                // on the application object before the request is sent.
                boolean isEmpty = activity.prefs.getUserValue("wx_nick_name", "").isEmpty();
                if (isEmpty) {
                    ((MyApplication) activity.getApplication()).wechatHandler = new WechatBindCallback(activity);
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    // This is the same install check as on the login screen: without the app
                    // installed, no request is sent.
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    wxApi.sendReq(req);
                    return;
                }
                return;
            case 5:
                // Password change opens for result with request code 0, the same code the
                // mobile-binding screen uses.
                activity.startActivityForResult(new Intent(activity, UserModifyPasswordActivity.class), 0);
                return;
            case 6:
                // Account closing is started without asking for a result; CloseAccountCallback
                // later restarts MainActivity in a new task.
                activity.startActivity(new Intent(activity, UserCloseActivity.class));
                return;
            default:
                QMUIDialog.MessageDialogBuilder logoutDialog = new QMUIDialog.MessageDialogBuilder(activity);
                logoutDialog.setMessage("确定退出登录？");
                // Confirming runs WechatBindCallback.onClick, which clears local data and restarts
                // MainActivity.
                logoutDialog.addAction(0, activity.getString(R.string.button_cancel), QMUIDialogAction.ACTION_PROP_NEUTRAL, new DialogDismissCallback(1));
                logoutDialog.addAction(0, activity.getString(R.string.button_confirm), QMUIDialogAction.ACTION_PROP_POSITIVE, new WechatBindCallback(activity));
                logoutDialog.show();
                return;
        }
    }

    public UserInfoClickListener(UserInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
