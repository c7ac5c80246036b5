/*
 * Screen for binding or changing the phone number. onCreate reads the stored mobile from DayStore
 * to pick the title and, when one exists, shows it in the tips text. MobileTextWatcher, attached
 * to both inputs, keeps the send-code and bind buttons enabled only when their inputs allow it.
 * Clicks go to MobileBindClickListener with index 0 for sending the code and 1 for binding.
 * validateMobile shows its own toast for each rejection.
 */
package cn.sollelor.bigdays.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.layout.QMUIButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import base.BaseActivity;
import app.callback.MobileBindClickListener;
import cn.sollelor.bigdays.R;
import app.daydb.DayStore;
import widget.TitleBar;

public class UserBindMobileActivity extends BaseActivity {
    /**
     * A self reference set in onCreate, used by the watcher and validateMobile as the Context for
     * colors and toasts.
     */
    public UserBindMobileActivity activity;
    public EditText mobileInput;
    public EditText verifyInput;
    public TextView sendCodeButton;
    public QMUIButton bindButton;

    public String mobile;

    public DayStore prefs;

    /**
     * While this is true the watcher leaves the send-code button's color and enabled state alone,
     * so whatever runs the countdown controls the button until it clears this flag.
     */
    public boolean countingDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_bind_mobile);
        this.activity = this;

        mobileInput = findViewById(R.id.mobile);
        verifyInput = findViewById(R.id.user_bind_verify_input);
        sendCodeButton = findViewById(R.id.user_bind_send_sms_code_button);
        bindButton = findViewById(R.id.confirm_button);

        MobileTextWatcher mobileTextWatcher = new MobileTextWatcher();
        mobileInput.addTextChangedListener(mobileTextWatcher);
        // One watcher can serve both fields because afterTextChanged rereads both lengths instead
        // of using its Editable argument.
        verifyInput.addTextChangedListener(mobileTextWatcher);

        sendCodeButton.setOnClickListener(new MobileBindClickListener(this, 0));
        bindButton.setOnClickListener(new MobileBindClickListener(this, 1));

        prefs = new DayStore(this, 1);
        mobile = prefs.getUserValue("mobile", "");
        // A null or empty stored mobile means no number is bound yet.
        if (mobile == null || mobile.isEmpty()) {
            new TitleBar(this, "绑定手机号");
        } else {
            new TitleBar(this, "更换手机号");
            TextView tipsView = findViewById(R.id.tips);
            tipsView.setText("更换手机号后，下次可用新的手机号登录。\n当前手机号：" + mobile);
        }
    }

    public final class MobileTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int mobileLength = mobileInput.getText().length();
            int verifyLength = verifyInput.getText().length();
            if (!countingDown) {
                // The send-code button depends only on the mobile field: greyed and disabled when
                // empty, primary color and enabled otherwise.
                if (mobileLength == 0) {
                    sendCodeButton.setTextColor(activity.getColor(R.color.day_colorOnBackgroundSecondary));
                    sendCodeButton.setEnabled(false);
                } else {
                    sendCodeButton.setTextColor(activity.getColor(R.color.day_colorPrimary));
                    sendCodeButton.setEnabled(true);
                }
            }

            // The bind button needs both fields non-empty. Whether the number is well formed is
            // checked only by validateMobile.
            if (
                    mobileLength > 0 &&
                    verifyLength > 0
            ) {
                bindButton.setEnabled(true);
            } else {
                bindButton.setEnabled(false);
            }
        }
    }

    /**
     * Returns true only for an 11-digit string that starts with 1 and whose second digit is 3, 5,
     * 6, 7, 8 or 9. For example, "13812345678" passes, "12812345678" fails on the second digit and
     * a 10-digit entry fails on length. Empty input gets its own toast and returns false.
     */
    public boolean validateMobile() {
        String mobileInputString = mobileInput.getText().toString();
        boolean pass = false;
        int mobileLength = mobileInputString.length();
        if (mobileLength == 0) {
            Toast toast = Toast.makeText(activity, "请输入手机号", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            String patternString = "^[1][356789][0-9]{9}$";
            // The pattern is compiled again on every call.
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(mobileInputString);//传入要匹配的字符串
            if (matcher.matches()) {
                pass = true;
            } else {
                Toast toast = Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        return pass;
    }
}
