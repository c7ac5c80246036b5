package app.callback;

/**
 * Dialog action that only closes the dialog and does nothing else.
 */
public final class DismissDialogCallback implements f6.t_2.a_2 {
  @Override
  public final void b(f6.r_2 dialog) {
    dialog.dismiss();
  }
}
