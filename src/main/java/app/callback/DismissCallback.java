/*
 * Dialog action that only closes its dialog, used as the cancel button of the nickname dialog.
 */
package app.callback;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DismissCallback implements QMUIDialogAction.ActionListener {
    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
