package app.callback;

import dialog.InputDialog;
import dialog.ListDialog;

/**
 * Only dismisses the dialog it is given.
 */
public final class DismissDialogListener implements ListDialog.ListDialogCallback  {

    @Override
    public void onClick(InputDialog dialog) {
        dialog.dismiss();
    }
}
