package cn.sollelor.bigdays.ui.activity;

import dialog.ActionSheet;
import app.pay.SignedRequest;

/**
 * The selected sheet position is sent unchanged as the "sex" value, and the sheet closes before
 * the reply arrives.
 */
public final class SexSelectListener implements ActionSheet.ActionSheetBuilder.ActionSheetItemListener {

    public final UserInfoActivity activity;

    public SexSelectListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(ActionSheet dialog, int position) {
        UserInfoActivity a = this.activity;
        SignedRequest req = new SignedRequest(a, "https://app.example/bigDays/api/user/modifyInfo.php");
        req.put(position, "sex");
        req.send(a.new ApiResultHandler());
        dialog.dismiss();
    }
}
