package cn.sollelor.bigdays.ui.activity;

import f6.r_2;
import f6.t_2;

/**
 * Close-button action: it dismisses the dialog and does nothing else.
 */
public final class DismissListener implements t_2.a_2 {
    @Override
    public final void b(r_2 dialog) {
        dialog.dismiss();
    }
}
