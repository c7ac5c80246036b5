package app.callback;

import app.dialog.DialogAction;
import app.dialog.InputDialog;

/**
 * Used as the cancel action, so it only closes the dialog.
 */
public final class DismissCallback implements DialogAction.ListDialogCallback {
    @Override
    public final void onClick(InputDialog dialog) {
        dialog.dismiss();
    }
}
