/*
 * Password screen that switches between change mode and first-time set mode from the has_password
 * value in DayStore. Only the string "true" selects change mode, which keeps the old-password row.
 * Set mode hides that row and relabels the new-password field. The confirm button goes to
 * DispatchClickListener with index 5, and the chosen mode stays in hasPassword after onCreate.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.layout.QMUIButton;

import base.BaseActivity;
import app.callback.DispatchClickListener;
import cn.sollelor.bigdays.R;
import app.daydb.DayStore;
import widget.TitleBar;

public class UserModifyPasswordActivity extends BaseActivity {

    public QMUIButton confirmButton;
    public boolean hasPassword;

    public DayStore prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_password);

        prefs = new DayStore(this, 1);
        String hasPasswordValue = prefs.getUserValue("has_password", "false");
        hasPassword = hasPasswordValue != null && hasPasswordValue.equals("true");

        if (hasPassword) {
            new TitleBar(this, "修改登录密码");
            TextView tipsView = findViewById(R.id.tips);
            tipsView.setText("修改密码后可以用新密码登录");
        } else {
            new TitleBar(this, "设置登录密码");
            findViewById(R.id.user_password_old_item).setVisibility(View.GONE);
            TextView labelView = findViewById(R.id.user_password_new_label);
            labelView.setText("密码");
        }

        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new DispatchClickListener(5, this));
    }

}
