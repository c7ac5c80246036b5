/*
 * Receives the result of the password login request and hands success and error back to the UI
 * thread by posting to the password field, each tagged with its own dispatch code.
 */
package app.ui;

import org.json.JSONObject;

import app.callback.UiDispatchTask;
import app.pay.SignCallback;

public final class PwdLoginCallback implements SignCallback {

    public final PwdLoginFragment owner;

    public PwdLoginCallback(PwdLoginFragment host) {
        this.owner = host;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        owner.passwordInput.post(new UiDispatchTask(10, this, jsonObject));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        owner.passwordInput.post(new UiDispatchTask(11, this, errMsg));
    }
}
