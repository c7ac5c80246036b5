package app.callback;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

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

/**
 * Actions 0 to 6 map to profile rows, and any other value opens the logout confirmation.
 */
public final class UserInfoClickListener implements View.OnClickListener {
    public final int action;
    public final UserInfoActivity activity;

    @Override
    public final void onClick(View v) {
        int i = action;
        UserInfoActivity activity = this.activity;
        switch (i) {
            case 0:
                int backgroundColor = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                // All three action sheets share this setup: default skin, centred items and a
                // cancel button.
                builder.setSkinManager(QMUISkinManager.defaultInstance(activity));
                builder.setGravityCenter(true);
                builder.setAddCancelBtn(true);
                builder.setOnSheetItemClickListener(new AvatarPickerListener(activity));
                builder.addItem("拍照");
                builder.addItem("从相册选择");
                builder.build().show();
                return;
            case 1:
                int backgroundColor2 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                QMUIDialog.EditTextDialogBuilder builder2 = new QMUIDialog.EditTextDialogBuilder(activity);
                builder2.setTitle("修改昵称");
                builder2.setPlaceholder("请输入昵称");
                // Prefilled with the stored nickname, or empty if none is stored.
                builder2.setDefaultText(activity.prefs.getUserValue("nice_name", ""));
                builder2.setInputType(1);
                builder2.addAction(0, activity.getString(R.string.button_cancel), 1, new DismissCallback());
                builder2.addAction(0, activity.getString(R.string.button_confirm), 0, new NicknameDialogListener(activity, builder2));
                builder2.show();
                // editText is read after show(), and the cursor is moved to the end of the
                // prefilled text. A 4-character nickname gives selection 4.
                EditText editText = builder2.getEditText();
                editText.setSelection(editText.getText().length());
                return;
            case 2:
                int backgroundColor3 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                QMUIBottomSheet.BottomListSheetBuilder builder3 = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                builder3.setSkinManager(QMUISkinManager.defaultInstance(activity));
                builder3.setGravityCenter(true);
                builder3.setAddCancelBtn(true);
                builder3.setOnSheetItemClickListener(new SexSelectListener(activity));
                builder3.addItem("保密");
                builder3.addItem("男");
                builder3.addItem("女");
                builder3.build().show();
                return;
            case 3:
                int backgroundColor4 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                QMUIBottomSheet.BottomListSheetBuilder builder4 = new QMUIBottomSheet.BottomListSheetBuilder(activity);
                builder4.setSkinManager(QMUISkinManager.defaultInstance(activity));
                builder4.setGravityCenter(true);
                builder4.setAddCancelBtn(true);
                builder4.setOnSheetItemClickListener(new BindMobileItemListener(activity));
                // An empty stored mobile means none is bound, and that decides whether the item
                // says bind or change.
                builder4.addItem(activity.prefs.getUserValue("mobile", "").equals("") ? "绑定手机号" : "更换手机号");
                builder4.build().show();
                return;
            case 4:
                // Binding starts only when no WeChat nickname is stored. Otherwise the click does
                // nothing.
                boolean isEmpty = activity.prefs.getUserValue("wx_nick_name", "").isEmpty();
                UserInfoActivity activity2 = this.activity;
                if (isEmpty) {
                    ((MyApplication) activity2.getApplication()).analytics = new WechatBindCallback(activity2);
                    IWXAPI createWXAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
                    createWXAPI.registerApp("YOUR_WECHAT_APP_ID");
                    if (!createWXAPI.isWXAppInstalled()) {
                        Toast.makeText(activity2, "未安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    createWXAPI.sendReq(req);
                    return;
                }
                return;
            case 5:
                int backgroundColor5 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                UserInfoActivity userInfoActivity = activity;
                // Uses request code 0, the same code the bind-mobile screen uses.
                userInfoActivity.startActivityForResult(new Intent(userInfoActivity, UserModifyPasswordActivity.class), 0);
                return;
            case 6:
                int backgroundColor6 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                activity.startActivity(new Intent(activity, UserCloseActivity.class));
                return;
            default:
                int backgroundColor7 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                QMUIDialog.MessageDialogBuilder builder5 = new QMUIDialog.MessageDialogBuilder(activity);
                builder5.setMessage("确定退出登录？");
                builder5.addAction(0, activity.getString(R.string.button_cancel), 1, new DialogDismissCallback(1));
                // Confirming runs WechatBindCallback.onClick, which clears user data and restarts
                // at MainActivity.
                builder5.addAction(0, activity.getString(R.string.button_confirm), 0, new WechatBindCallback(activity));
                builder5.show();
                return;
        }
    }

    public UserInfoClickListener(UserInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
