/*
 * Shows the account-closing screen and wires five views to UserCloseClickListener, each with its
 * own index from 0 to 4, which tells the shared listener which view was clicked. closeButton holds
 * the same view that gets index 2.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;

import com.qmuiteam.qmui.layout.QMUIButton;

import base.BaseActivity;
import app.callback.UserCloseClickListener;
import cn.sollelor.bigdays.R;
import widget.TitleBar;

public class UserCloseActivity extends BaseActivity {

    public QMUIButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_close);

        new TitleBar(this, "注销账号");

        closeButton = findViewById(R.id.user_close_button);

        findViewById(R.id.user_close_item_1).setOnClickListener(new UserCloseClickListener(this, 0));
        findViewById(R.id.user_close_item_2).setOnClickListener(new UserCloseClickListener(this, 1));
        findViewById(R.id.user_close_button).setOnClickListener(new UserCloseClickListener(this, 2));
        findViewById(R.id.user_close_copy_button).setOnClickListener(new UserCloseClickListener(this, 3));
        findViewById(R.id.user_close_share_button).setOnClickListener(new UserCloseClickListener(this, 4));
    }
}
