/*
 * Handles the confirm action of the nickname edit dialog. A null or empty entry shows a toast and
 * leaves the dialog open. Otherwise the text goes to modifyInfo under the field "nicename" and the
 * dialog closes without waiting for the reply, which ApiResultHandler handles.
 */
package cn.sollelor.bigdays.ui.activity;

import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import app.pay.SignedRequest;

public final class NicknameDialogListener implements QMUIDialogAction.ActionListener {
    public final UserInfoActivity activity;
    public final QMUIDialog.EditTextDialogBuilder dialog;

    public NicknameDialogListener(UserInfoActivity activity, QMUIDialog.EditTextDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(QMUIDialog dlg, int index) {
        CharSequence nickname = dialog.getEditText().getText();
        // Only length is checked, so a nickname of just spaces is accepted and sent.
        if (nickname == null || nickname.length() <= 0) {
            Toast.makeText(activity, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else {
            SignedRequest req = new SignedRequest(activity, "https://app.example/bigDays/api/user/modifyInfo.php");
            req.put(nickname, "nicename");
            req.send(activity.new ApiResultHandler());
            dlg.dismiss();
        }
    }
}
