package cn.sollelor.bigdays.ui.activity;

import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import app.pay.SignedRequest;

/**
 * Confirms the nickname dialog. Empty input shows a toast and keeps the dialog open. Otherwise the
 * text is sent as "nicename" and the dialog closes without waiting for the reply. put takes the
 * value first, then the field name.
 */
public final class NicknameDialogListener implements QMUIDialogAction.ActionListener {
    public final UserInfoActivity activity;
    public final QMUIDialog.EditTextDialogBuilder dialog;

    public NicknameDialogListener(UserInfoActivity activity, QMUIDialog.EditTextDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(QMUIDialog dlg, int index) {
        CharSequence s = dialog.getEditText().getText();
        UserInfoActivity abc = this.activity;
        if (s == null || s.length() <= 0) {
            Toast.makeText(abc, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else {
            SignedRequest req = new SignedRequest(abc, "https://app.example/bigDays/api/user/modifyInfo.php");
            req.put(s, "nicename");
            req.send(abc.new ApiResultHandler());
            dlg.dismiss();
        }
    }
}
