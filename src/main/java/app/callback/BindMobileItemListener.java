/*
 * Opens the mobile-binding screen for result with request code 0, whichever sheet item was tapped,
 * then closes the sheet.
 */
package app.callback;

import android.content.Intent;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet.BottomListSheetBuilder;

import cn.sollelor.bigdays.ui.activity.UserBindMobileActivity;
import cn.sollelor.bigdays.ui.activity.UserInfoActivity;

public final class BindMobileItemListener implements BottomListSheetBuilder.OnSheetItemClickListener {
    public final UserInfoActivity activity;

    public BindMobileItemListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(QMUIBottomSheet sheet, android.view.View itemView, int which, String tag) {
        // The index is ignored, so the item's label (bind or change) makes no difference to what
        // opens.
        activity.startActivityForResult(new Intent(activity, UserBindMobileActivity.class), 0);
        sheet.dismiss();
    }
}
