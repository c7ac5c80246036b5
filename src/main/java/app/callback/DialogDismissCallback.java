/*
 * A QMUI dialog action that dismisses its dialog. kind records the screen it came from, and case 0
 * and every other value do the same dismissal.
 */
package app.callback;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public final class DialogDismissCallback implements QMUIDialogAction.ActionListener {
  // 0: EventDetailActivity
  // 1: UserInfoActivity
  public final int kind;
  public DialogDismissCallback(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(QMUIDialog dialog, int index) {
    switch (kind) {
      case 0:
        dialog.dismiss();
        break;
      default:
        dialog.dismiss();
    }
  }
}
