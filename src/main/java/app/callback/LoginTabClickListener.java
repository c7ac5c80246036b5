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
        // Every action value applies the same styling, so action does not change the result.
        int i = action;
        CheckBox selectedBox2 = selectedBox;
        TextView highlightText2 = highlightText;
        QMUILinearLayout selectedLayout2 = selectedLayout;
        CheckBox normalBox2 = normalBox;
        TextView normalText2 = normalText;
        QMUILinearLayout normalLayout2 = normalLayout;
        switch (i) {
            case 0:
                LoginActivity activity3 = activity;
                int backgroundColor = LoginActivity.DEFAULT_STATE;
                // The normal group gets grey_80 border and text and is checked. The selected group
                // gets a grey_900 border and grey_300 text and is unchecked.
                normalLayout2.setBorderColor(activity3.getColor(R.color.grey_80));
                normalText2.setTextColor(activity3.getColor(R.color.grey_80));
                normalBox2.setChecked(true);
                selectedLayout2.setBorderColor(activity3.getColor(R.color.grey_900));
                highlightText2.setTextColor(activity3.getColor(R.color.grey_300));
                selectedBox2.setChecked(false);
                return;
            default:
                LoginActivity activity4 = activity;
                int backgroundColor2 = LoginActivity.DEFAULT_STATE;
                normalLayout2.setBorderColor(activity4.getColor(R.color.grey_80));
                normalText2.setTextColor(activity4.getColor(R.color.grey_80));
                normalBox2.setChecked(true);
                selectedLayout2.setBorderColor(activity4.getColor(R.color.grey_900));
                highlightText2.setTextColor(activity4.getColor(R.color.grey_300));
                selectedBox2.setChecked(false);
                return;
        }
    }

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
