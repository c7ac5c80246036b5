/*
 * Closes the QMUI dialog whose action was pressed, whatever the action index.
 */
package app.callback;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DismissDialogListener implements QMUIDialogAction.ActionListener  {

    @Override
    public void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
