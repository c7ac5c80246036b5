/*
 * Receives the result of the verification-code request and posts it to the code input so it is
 * handled on the UI thread. Success queues a deferred action and failure dispatches the error
 * message.
 */
package app.ui;

import org.json.JSONObject;

import app.callback.DeferredActionRunnable;
import app.callback.UiDispatchTask;
import app.pay.SignCallback;

public final class SendCodeCallback implements SignCallback {

    public final CodeLoginFragment owner;

    public SendCodeCallback(CodeLoginFragment host) {
        this.owner = host;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        owner.codeInput.post(new DeferredActionRunnable(4, this));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        owner.codeInput.post(new UiDispatchTask(12, this, errMsg));
    }
}
