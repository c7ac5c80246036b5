/*
 * Runnable that shows a short, centered toast reporting that a modification failed.
 */
package app.callback;

import android.view.Gravity;
import android.widget.Toast;

import cn.sollelor.bigdays.ui.activity.UserInfoActivity;

public final class ModifyFailToast implements Runnable {
    public final UserInfoActivity.ApiResultHandler handler;
    public final int errorCode;
    public final String errorMessage;

    public ModifyFailToast(UserInfoActivity.ApiResultHandler handler,
                           int errorCode, String errorMessage) {
        this.handler = handler;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        String msg;
        // Error code 5 carries a message that is appended to the text. Any other code is reported
        // as a network error, and its message is ignored.
        if (errorCode == 5) {
            msg = "修改失败，" + errorMessage;
        } else {
            msg = "修改失败，网络错误";
        }
        Toast toast = Toast.makeText(
                handler.activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
