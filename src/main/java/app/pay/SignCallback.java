/*
 * Receives SignedRequest outcomes: parsed JSON on success, or a numeric error code with a message.
 */
package app.pay;

import org.json.JSONObject;

public interface SignCallback {

    void onSuccess(JSONObject jsonObject);

    void onError(int code, String message);

}
