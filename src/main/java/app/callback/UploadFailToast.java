/*
 * Shows an image upload failure toast for the activity held by the given UploadCallback. Kind 0
 * uses the e2 marker and any other kind uses e3, so each toast differs from the other and from the
 * e1 toast of UiDispatchTask kind 1.
 */
package app.callback;

import android.widget.Toast;

import cn.sollelor.bigdays.ui.activity.EventDetailActivity;

public final class UploadFailToast implements Runnable {
    public final int kind;
    public final EventDetailActivity.UploadCallback callback;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(callback.activity, "图片上传失败e2", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(callback.activity, "图片上传失败e3", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    public UploadFailToast(EventDetailActivity.UploadCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }
}
