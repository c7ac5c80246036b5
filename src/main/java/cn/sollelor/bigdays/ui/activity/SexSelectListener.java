/*
 * Sends the picked bottom-sheet position, unchanged, as the "sex" value to modifyInfo and closes
 * the sheet at once. The server reply is handled later by UserInfoActivity.ApiResultHandler on the
 * UI thread.
 */
package cn.sollelor.bigdays.ui.activity;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import app.pay.SignedRequest;

public final class SexSelectListener implements QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {

    public final UserInfoActivity activity;

    public SexSelectListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
        SignedRequest req = new SignedRequest(activity, "https://app.example/bigDays/api/user/modifyInfo.php");
        req.put(position, "sex");
        req.send(activity.new ApiResultHandler());
        dialog.dismiss();
    }
}
