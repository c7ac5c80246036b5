/*
 * Dismisses the given tip dialog when run, and both kinds do the same. It is posted with a delay
 * so a short tip closes on its own, as LoginSyncClickListener does after 1500 ms.
 */
package app.callback;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public final class DelayedDismissTask implements Runnable {
    public final int kind;
    public final QMUITipDialog dialog;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }

    public DelayedDismissTask(QMUITipDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }
}
