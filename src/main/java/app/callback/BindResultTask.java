/*
 * Reports a binding outcome on the UI. Kind 0 shows a success toast and refreshes the profile of
 * the activity held by the SettingsUpdateCallback. Every other kind shows a toast saying the
 * result was wrong.
 */
package app.callback;

import android.widget.Toast;

import cn.sollelor.bigdays.ui.activity.UserInfoActivity;

public final class BindResultTask implements Runnable {
    public final int kind;
    public final SettingsUpdateCallback bindCallback;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                UserInfoActivity activity = bindCallback.activity;
                Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                activity.refreshProfile();
                return;
            default:
                Toast.makeText(bindCallback.activity, "绑定失败，返回结果错误！", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    public BindResultTask(SettingsUpdateCallback bindCallback, int kind) {
        this.kind = kind;
        this.bindCallback = bindCallback;
    }
}
