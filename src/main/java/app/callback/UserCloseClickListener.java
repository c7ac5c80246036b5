/*
 * Handles the close-account screen's clicks, chosen by action. The actions are: the terms
 * checkbox, viewing the terms page, switching to the reason panel, and going back. Any other
 * action submits the close request behind a loading dialog.
 */
package app.callback;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import cn.sollelor.bigdays.R;
import app.pay.SignedRequest;
import cn.sollelor.bigdays.ui.activity.UserCloseActivity;
import cn.sollelor.bigdays.ui.activity.WebActivity;

public final class UserCloseClickListener implements View.OnClickListener {
  public final UserCloseActivity activity;
  public final int action;
  public UserCloseClickListener(UserCloseActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
        // 协议勾选
        activity.closeButton.setEnabled(((CheckBox) view).isChecked());
        return;
      case 1:
        // 查看协议
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", "https://app.example/doc/bigdays/user_close_terms.html");
        activity.startActivity(intent);
        return;
      case 2:
        // 切换原因选择面板
        activity.findViewById(R.id.user_close_main_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.close_reason_layout).setVisibility(View.VISIBLE);
        return;
      case 3:
        // 返回
        activity.finish();
        return;
      default:
        // 提交注销申请
        var builder = new QMUITipDialog.Builder(activity);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord("注销中...");
        QMUITipDialog waitDialog = builder.create();
        waitDialog.show();
        // The loading dialog is handed to CloseAccountCallback together with the activity.
        new SignedRequest(activity, "https://app.example/bigDays/api/user/userClose.php").send(new CloseAccountCallback(activity, waitDialog));
    }
  }
}
