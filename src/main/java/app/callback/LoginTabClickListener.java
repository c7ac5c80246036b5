/*
 * Restyles a pair of options on the login screen when one is tapped. The views passed as normal
 * get the grey_80 border and text, and their box is checked. The views passed as selected get the
 * grey_900 border and grey_300 text, and their box is unchecked. Both action values run the same
 * steps, so which option ends up checked depends only on which views were passed in each role when
 * the listener was built.
 */
package app.callback;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.LoginActivity;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

public final class LoginTabClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;
    public final QMUILinearLayout normalLayout;
    public final TextView normalText;
    public final CheckBox normalBox;
    public final QMUILinearLayout selectedLayout;
    public final TextView highlightText;
    public final CheckBox selectedBox;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Both boxes are set in one tap, so after it the pair never stays checked
                // together.
                normalLayout.setBorderColor(activity.getColor(R.color.grey_80));
                normalText.setTextColor(activity.getColor(R.color.grey_80));
                normalBox.setChecked(true);
                selectedLayout.setBorderColor(activity.getColor(R.color.grey_900));
                highlightText.setTextColor(activity.getColor(R.color.grey_300));
                selectedBox.setChecked(false);
                return;
            default:
                normalLayout.setBorderColor(activity.getColor(R.color.grey_80));
                normalText.setTextColor(activity.getColor(R.color.grey_80));
                normalBox.setChecked(true);
                selectedLayout.setBorderColor(activity.getColor(R.color.grey_900));
                highlightText.setTextColor(activity.getColor(R.color.grey_300));
                selectedBox.setChecked(false);
                return;
        }
    }

    /**
     * Parameter order differs from field order: action comes last, after the three views for each
     * option.
     */
    public LoginTabClickListener(LoginActivity activity, QMUILinearLayout normalLayout, TextView normalText, CheckBox normalBox, QMUILinearLayout selectedLayout, TextView highlightText, CheckBox selectedBox, int action) {
        this.action = action;
        this.activity = activity;
        this.normalLayout = normalLayout;
        this.normalText = normalText;
        this.normalBox = normalBox;
        this.selectedLayout = selectedLayout;
        this.highlightText = highlightText;
        this.selectedBox = selectedBox;
    }
}
