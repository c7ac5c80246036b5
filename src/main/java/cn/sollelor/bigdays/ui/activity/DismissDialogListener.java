/*
 * Gives a dialog action whose click only dismisses the dialog it belongs to, with no other effect.
 */
package cn.sollelor.bigdays.ui.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DismissDialogListener implements QMUIDialogAction.ActionListener {
    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
