package cn.sollelor.bigdays.ui.activity;

import android.widget.Toast;

import dialog.InputDialog;
import dialog.ListDialog;
import app.pay.SignedRequest;

/**
 * Confirms the nickname dialog. Empty input shows a toast and keeps the dialog open. Otherwise the
 * text is sent as "nicename" and the dialog closes without waiting for the reply. put takes the
 * value first, then the field name.
 */
public final class NicknameDialogListener implements ListDialog.ListDialogCallback {
    public final UserInfoActivity activity;
    public final InputDialog.InputDialogBuilder dialog;

    public NicknameDialogListener(UserInfoActivity activity, InputDialog.InputDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm(InputDialog dlg) {
        CharSequence s = dialog.editText.getText();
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
