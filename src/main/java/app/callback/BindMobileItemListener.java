package app.callback;

import android.content.Intent;

import app.dialog.ActionSheet;
import app.dialog.ActionSheet.ActionSheetBuilder;

import cn.sollelor.bigdays.ui.activity.UserBindMobileActivity;
import cn.sollelor.bigdays.ui.activity.UserInfoActivity;

public final class BindMobileItemListener implements ActionSheetBuilder.ActionSheetItemListener {
    public final UserInfoActivity activity;

    public BindMobileItemListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(ActionSheet sheet, int which) {
        // which is ignored because the sheet has a single item. Request code 0 is shared with the
        // password screen.
        activity.startActivityForResult(new Intent(activity, UserBindMobileActivity.class), 0);
        sheet.dismiss();
    }
}
