/*
 * Handles the choice made in the avatar bottom sheet: item 0 takes a photo with the camera, item 1
 * opens the gallery picker, and any other index only closes the sheet. Before the camera opens,
 * the activity's required permissions are checked. When they are missing, an explanation popup is
 * shown through the shared PopupHolder slot and the permissions are requested with request code 1
 * instead.
 */
package app.callback;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet.BottomListSheetBuilder;
import app.permission.PermissionHelper;
import app.popup.PopupHolder;
import util.DateUtil;

import cn.sollelor.bigdays.ui.activity.UserInfoActivity;

public final class AvatarPickerListener implements BottomListSheetBuilder.OnSheetItemClickListener {
    public final UserInfoActivity activity;

    @Override
    public final void onClick(QMUIBottomSheet sheet, android.view.View itemView, int which, String tag) {
        if (which != 0) {
            if (which == 1) {
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 1);
            }
        } else if (DateUtil.hasPermissions(activity, activity.requiredPermissions)) {
            activity.openCamera();
        } else {
            // replace any explanation popup still showing before asking for permissions
            PopupWindow win = PopupHolder.popup;
            if (win != null) {
                win.dismiss();
                PopupHolder.popup = null;
            }
            // The new popup is kept in PopupHolder.popup so the next call can dismiss it before
            // showing another.
            PopupHolder.popup = new PopupHolder(activity, "相机/存储权限", "拍摄头像需要用到摄像头权限、读取拍摄的照片需要用到存储权限");
            PermissionHelper.requestPermissions(1, activity, activity.requiredPermissions);
        }
        // The sheet is dismissed on every branch, the permission request included.
        sheet.dismiss();
    }

    public AvatarPickerListener(UserInfoActivity activity) {
        this.activity = activity;
    }
}
