/*
 * Receives the result of the verification-code login request and hands both success and error back
 * to the UI thread by posting to the send-code button, each tagged with its own dispatch code.
 */
package app.ui;

import org.json.JSONObject;

import app.callback.UiDispatchTask;
import app.pay.SignCallback;

public final class CodeLoginCallback implements SignCallback {

    public final CodeLoginFragment owner;

    public CodeLoginCallback(CodeLoginFragment host) {
        this.owner = host;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        owner.sendCodeButton.post(new UiDispatchTask(13, this, jsonObject));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        owner.sendCodeButton.post(new UiDispatchTask(14, this, errMsg));
    }
}
