package cn.sollelor.bigdays.ui.activity;

import f6.r_2;
import f6.t_2;

/**
 * The cancel action of the delete dialog. It only dismisses the dialog.
 */
public final class DismissDialogListener implements t_2.a_2 {
    @Override
    public final void b(r_2 inputDialog) {
        inputDialog.dismiss();
    }
}
