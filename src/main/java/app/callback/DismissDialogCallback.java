/*
 * A QMUI dialog action that only dismisses its dialog, whatever button index was pressed.
 */
package app.callback;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DismissDialogCallback implements QMUIDialogAction.ActionListener {
  @Override
  public final void onClick(QMUIDialog dialog, int index) {
    dialog.dismiss();
  }
}
