package app.callback;

import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public final class ToastRunnable implements Runnable {
  public final CloseAccountCallback host;
  public final QMUITipDialog dialog;
  public final String message;
  public ToastRunnable(CloseAccountCallback host, QMUITipDialog dialog, String message) {
    this.host = host;
    this.dialog = dialog;
    this.message = message;
  }

  @Override
  public final void run() {
    // The waiting dialog is dismissed before showing the toast. The toast uses the callback's
    // activity as its context.
    dialog.dismiss();
    Toast.makeText(host.activity, message, Toast.LENGTH_SHORT).show();
  }
}
