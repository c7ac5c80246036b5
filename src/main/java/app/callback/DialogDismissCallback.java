package app.callback;

public final class DialogDismissCallback implements f6.t_2.a_2 {
  // 0: EventDetailActivity
  // 1: UserInfoActivity
  public final int kind;
  public DialogDismissCallback(int kind) {
    this.kind = kind;
  }

  @Override
  public final void b(f6.r_2 any) {
    // Both kinds only dismiss the dialog. The kind only records which screen created it.
    switch (kind) {
      case 0:
        any.dismiss();
        break;
      default:
        any.dismiss();
    }
  }
}
