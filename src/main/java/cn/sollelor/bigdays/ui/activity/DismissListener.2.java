package cn.sollelor.bigdays.ui.activity;

import dialog.InputDialog;
import dialog.ListDialog;

/**
 * Button callback that only closes the dialog, used for cancel.
 */
public final class DismissListener implements ListDialog.ListDialogCallback {
    @Override
    public void onSelected(InputDialog dialog) {
        dialog.dismiss();
    }
}
