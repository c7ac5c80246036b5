/*
 * Builds the verification-code login page and holds the views that its listeners, callbacks and
 * countdown read and change. onCreateView looks up the inputs and buttons, attaches one text
 * watcher to both inputs, sets click listeners for sending a code and for logging in, and fills
 * the agreement checkbox with tappable links. The countingDown flag is shared: while it is set,
 * the watcher leaves the send-code button alone. The agreement dialog is shown through the owning
 * activity, with an agree action that ticks the checkbox.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.LoginActivity;

import com.qmuiteam.qmui.layout.QMUIButton;

import app.login.AgreementHost;
import util.AppInfo;

import java.util.regex.Pattern;

/**
 * 登录页面 验证码登录Fragment
 */
public final class CodeLoginFragment extends Fragment implements AgreementHost {
    /**
     * Supplied through the constructor; showPrivacyDialog calls it to show the agreement dialog.
     */
    public final LoginActivity activity;
    public Context context;
    public View rootView;
    public EditText phoneInput;
    public EditText codeInput;
    /**
     * True while a resend countdown is running; CountdownTimer clears it when the count reaches
     * zero.
     */
    public boolean countingDown = false;
    public TextView sendCodeButton;
    public CheckBox agreementCheck;
    public QMUIButton loginButton;

    public CodeLoginFragment(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_code_login, container, false);
        context = requireContext();

        phoneInput = rootView.findViewById(R.id.et_mobile);
        codeInput = rootView.findViewById(R.id.et_verCode);
        sendCodeButton = rootView.findViewById(R.id.tv_sendCode);
        agreementCheck = rootView.findViewById(R.id.agreement_check);
        loginButton = rootView.findViewById(R.id.btn_login);
        // One watcher serves both fields because it rereads both lengths on every change,
        // whichever field changed.
        CodeTextWatcher codeTextWatcher = new CodeTextWatcher();
        phoneInput.addTextChangedListener(codeTextWatcher);
        codeInput.addTextChangedListener(codeTextWatcher);
        sendCodeButton.setOnClickListener(new CodeLoginClickListener(this,0));
        loginButton.setOnClickListener(new CodeLoginClickListener(this,1));

        SpannableStringBuilder agreementBuilder = new SpannableStringBuilder();
        agreementBuilder.append("已阅读并同意");
        agreementBuilder.append(AppInfo.buildLinkText(context, "《用户协议》",
                "https://app.example/doc/app/terms.html", true));
        agreementBuilder.append("和");
        agreementBuilder.append(AppInfo.buildLinkText(context, "《隐私政策》",
                "https://app.example/doc/app/privacy.html", true));
        // LinkMovementMethod makes the link spans respond to taps inside the checkbox text.
        agreementCheck.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheck.setText(agreementBuilder, TextView.BufferType.SPANNABLE);

        return rootView;
    }

    @Override
    public final void showPrivacyDialog() {
        SpannableStringBuilder agreementBuilder = new SpannableStringBuilder();
        agreementBuilder.append("欢迎使用，我们非常重视您的隐私和个人信息保护。\n在您使用我们的服务前，请充分阅读并理解");
        agreementBuilder.append(AppInfo.buildLinkText(context, "《用户协议》",
                "https://app.example/doc/app/terms.html", true));
        agreementBuilder.append("和");
        agreementBuilder.append(AppInfo.buildLinkText(context, "《隐私政策》",
                "https://app.example/doc/app/privacy.html", true));
        // Action 2 falls to the listener's default branch, so the dialog's agree button only ticks
        // the checkbox and sends nothing.
        CodeLoginClickListener agreementListener = new CodeLoginClickListener(this, 2);
        activity.showAgreementDialog(agreementBuilder, agreementListener);
    }

    @Override
    public final boolean isAgreed() {
        return agreementCheck.isChecked();
    }

    /**
     * Returns false and shows a centered long toast when the number is empty or fails the pattern.
     * The pattern accepts exactly 11 digits: a 1, then 3, 5, 6, 7, 8 or 9, then nine digits. For
     * example, 13800000000 passes and 12800000000 fails.
     */
    public final boolean isPhoneValid() {
        String mobile = phoneInput.getText().toString();
        if (mobile.length() == 0) {
            Toast toast = Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (Pattern.compile("^[1][356789][0-9]{9}$").matcher(mobile).matches()) {
            return true;
        } else {
            Toast toast = Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        return false;
    }

    public final class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int phoneLength = phoneInput.getText().length();
            int codeLength = codeInput.getText().length();
            // While a countdown runs, the send-code button keeps its state and text. Otherwise it
            // is enabled in blue when a phone number has been typed, and gray and disabled when
            // the field is empty.
            if (!countingDown) {
                if (phoneLength == 0) {
                    sendCodeButton.setTextColor(context.getColor(R.color.qmui_config_color_gray_4));
                    sendCodeButton.setEnabled(false);
                } else {
                    sendCodeButton.setTextColor(context.getColor(R.color.base_blue_primary));
                    sendCodeButton.setEnabled(true);
                }
            }
            // Login is enabled only when both fields are non-empty; their contents are checked on
            // click.
            if (phoneLength > 0 && codeLength > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }
}
