/*
 * Builds the password login page and holds the views that its click listener and callback read.
 * onCreateView looks up the phone, password, agreement and login views, attaches one text watcher
 * to both inputs, sets the submit listener on the login button and fills the agreement checkbox
 * with tappable links. The agreement dialog is shown through the owning activity, with an agree
 * action that ticks the checkbox. isAgreed reports the checkbox state.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.LoginActivity;

import com.qmuiteam.qmui.layout.QMUIButton;

import app.login.AgreementHost;
import util.AppInfo;

/**
 * 登录页面 密码登录Fragment
 */
public final class PwdLoginFragment extends Fragment implements AgreementHost {
    /**
     * Supplied through the constructor; showPrivacyDialog uses it to show the agreement dialog.
     */
    public final LoginActivity activity;
    public Context context;
    public View rootView;
    public EditText phoneInput;
    public EditText passwordInput;
    public CheckBox agreementCheck;
    public QMUIButton loginButton;

    public PwdLoginFragment(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pwd_login, container, false);
        context = requireContext();

        phoneInput = rootView.findViewById(R.id.et_mobile);
        passwordInput = rootView.findViewById(R.id.et_password);
        agreementCheck = rootView.findViewById(R.id.agreement_check);
        loginButton = rootView.findViewById(R.id.btn_login);
        // One watcher serves both fields because it rereads both lengths on every change.
        PwdLoginFragment.PwdTextWatcher pwdTextWatcher = new PwdLoginFragment.PwdTextWatcher();
        phoneInput.addTextChangedListener(pwdTextWatcher);
        passwordInput.addTextChangedListener(pwdTextWatcher);
        loginButton.setOnClickListener(new PwdLoginClickListener(this,0));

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
        // Action 1 falls to the listener's default branch, so agreeing in the dialog only ticks
        // the checkbox; the user still has to tap login again.
        PwdLoginClickListener agreementListener = new PwdLoginClickListener(this, 1);
        activity.showAgreementDialog(agreementBuilder, agreementListener);
    }

    @Override
    public final boolean isAgreed() {
        return agreementCheck.isChecked();
    }

    public final class PwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int phoneLength = phoneInput.getText().length();
            int passwordLength = passwordInput.getText().length();
            // The button is enabled once both fields are non-empty; the phone and password formats
            // are checked only on click.
            if (phoneLength > 0 && passwordLength > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }
}
