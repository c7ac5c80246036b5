package app.callback;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dialog.ActionSheet;
import app.dialog.InputDialog;
import app.skin.SkinManager;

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
                ActionSheet.ActionSheetBuilder builder = new ActionSheet.ActionSheetBuilder(activity);
                // All three action sheets share this setup: default skin, centred items and a
                // cancel button.
                builder.skinManager = SkinManager.defaultInstance(activity);
                builder.gravityCenter = true;
                builder.addCancelButton = true;
                builder.itemListener = new AvatarPickerListener(activity);
                builder.addItem("拍照");
                builder.addItem("从相册选择");
                builder.build().show();
                return;
            case 1:
                int backgroundColor2 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                InputDialog.InputDialogBuilder builder2 = new InputDialog.InputDialogBuilder(activity);
                builder2.setTitle("修改昵称");
                builder2.placeholder = "请输入昵称";
                // Prefilled with the stored nickname, or empty if none is stored.
                builder2.defaultText = activity.prefs.getUserValue("nice_name", "");
                builder2.inputType = 1;
                builder2.addAction(activity.getString(R.string.button_cancel), 1, new DismissCallback());
                builder2.addAction(activity.getString(R.string.button_confirm), 0, new NicknameDialogListener(activity, builder2));
                builder2.show();
                // editText is read after show(), and the cursor is moved to the end of the
                // prefilled text. A 4-character nickname gives selection 4.
                EditText editText = builder2.editText;
                editText.setSelection(editText.getText().length());
                return;
            case 2:
                int backgroundColor3 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                ActionSheet.ActionSheetBuilder builder3 = new ActionSheet.ActionSheetBuilder(activity);
                builder3.skinManager = SkinManager.defaultInstance(activity);
                builder3.gravityCenter = true;
                builder3.addCancelButton = true;
                builder3.itemListener = new SexSelectListener(activity);
                builder3.addItem("保密");
                builder3.addItem("男");
                builder3.addItem("女");
                builder3.build().show();
                return;
            case 3:
                int backgroundColor4 = UserInfoActivity.DEFAULT_VALUE;
                activity.getClass();
                ActionSheet.ActionSheetBuilder builder4 = new ActionSheet.ActionSheetBuilder(activity);
                builder4.skinManager = SkinManager.defaultInstance(activity);
                builder4.gravityCenter = true;
                builder4.addCancelButton = true;
                builder4.itemListener = new BindMobileItemListener(activity);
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
                InputDialog.ConfirmDialogBuilder builder5 = new InputDialog.ConfirmDialogBuilder(activity);
                builder5.message = "确定退出登录？";
                builder5.addAction(activity.getString(R.string.button_cancel), 1, new DialogDismissCallback(1));
                // Confirming runs WechatBindCallback.onClick, which clears user data and restarts
                // at MainActivity.
                builder5.addAction(activity.getString(R.string.button_confirm), 0, new WechatBindCallback(activity));
                builder5.show();
                return;
        }
    }

    public UserInfoClickListener(UserInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
