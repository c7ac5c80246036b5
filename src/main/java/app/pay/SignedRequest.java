/*
 * Builds a JSON body holding a timestamp, a random 32-character nonce and, when the user is logged
 * in, the user token. send signs the body and POSTs it asynchronously with OkHttp. The reply is
 * parsed, checked for a FAIL return_code and for a signature computed the same way, then handed to
 * the SignCallback. serverUrl can redirect known hosts to a base URL taken from a system property.
 */
package app.pay;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HashUtil;
import util.AppInfo;
import util.DateUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.daydb.DayStore;

public final class SignedRequest {

    public final JSONObject params = new JSONObject();
    /**
     * Both constructors end up setting this to true, so requests are always signed and replies are
     * always verified.
     */
    public final boolean signed;
    public final String url;
    /**
     * Set by send and read by ResponseCallback, so a reused instance reports to the callback of
     * its latest send.
     */
    public SignCallback listener;

    public SignedRequest(Context context, String url) {
        // Delegating first adds time and noncestr before the token, so all three are present by
        // the time the body is signed.
        this(url);

        DayStore dayStore = new DayStore(context, 1);
        if (dayStore.isLogin()) {
            String token = dayStore.getUserValue("token", "");
            put(token == null ? "" : token, "token");
        }
    }

    public SignedRequest(String url) {
        this.signed = true;
        this.url = url;
        put(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"), "time");
        put(AppInfo.randomString(32), "noncestr");
    }

    /**
     * Takes the value first and then the key; a JSONException is only printed, and the parameter
     * is left out.
     */
    public final void put(Object value, String key) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The one place that reads the bigdays.server setting: when set (for example
     * http://127.0.0.1:8321), a URL on the app's server hosts or the upload host goes to that base
     * with the same path; when unset, the URL stays as written.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("bigdays.server");
        if (base == null || base.isEmpty())
            return url;
        // The pattern is anchored at the start and the host must be followed by a slash or the end
        // of the string, so a longer host sharing a prefix is left alone; trailing slashes are
        // trimmed from the base so the path's slash is not doubled.
        return url.replaceFirst("^https?://(app\\.example|app\\.vendor\\.example|backend\\.example|upload\\.qiniup\\.com)(?=/|$)",
                java.util.regex.Matcher.quoteReplacement(base.replaceAll("/+$", "")));
    }

    public static String computeSign(JSONObject params) {
        // TreeMap orders keys by natural String order, so the signature does not depend on the
        // order of keys in the JSON.
        Map<String, String> sort = new TreeMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String nextKey = keys.next();
            try {
                Object o = params.get(nextKey);
                String s = o.toString();
                // Nested objects and arrays, the sign key in any letter case, and empty values are
                // skipped; a JSON null still takes part as the text "null".
                if (o instanceof JSONObject || o instanceof JSONArray || nextKey.equalsIgnoreCase("sign") || s.length() <= 0)
                    continue;
                sort.put(nextKey, s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : sort.entrySet()) {
            stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        // Drops the trailing ampersand; for example {b:"2", a:"1", sign:"x", c:""} gives a=1&b=2,
        // then a fixed suffix is appended before hashing.
        if (stringBuffer.length() > 1)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        String sign = HashUtil.hash(stringBuffer.toString() + "&salt=").toUpperCase();
        return sign;
    }

    public final void send(SignCallback callback) {
        listener = callback;

        if (signed) {
            // Signed after every put so that all parameters are covered; because computeSign
            // ignores an existing sign key, calling send again just replaces the old signature.
            String sign = computeSign(params);
            put(sign, "sign");
        }

        MediaType json = MediaType.get("application/json; charset=utf-8");
        String s = params.toString();
        RequestBody body = RequestBody.create(s, json);
        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(serverUrl(url));
        builder.method("POST", body);
        Request request = builder.build();

        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(new ResponseCallback());
    }

    /**
     * Error codes: 2 network failure, 4 non-2xx status, 5 return_code FAIL, 1 missing or
     * mismatched sign, 3 unparsable body or missing fields.
     */
    public final class ResponseCallback implements Callback {
        @Override
        public final void onFailure(Call call, IOException e) {
            Log.i("======", "onFailure: " + e.getMessage());
            listener.onError(2, "网络错误");
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            int code = response.code();
            boolean isSuccessful = 200 <= code && code <= 299;
            if (!isSuccessful) {
                Log.i("======", "onResponse: code:" + code);
                response.close();
                listener.onError(4, "code:" + code);
                return;
            }

            /**
             * 转换数据
             */
            String result = response.body().string();
            Log.i("======", "onResponse: " + result);

            try {

                JSONObject jsonObject = new JSONObject(result);
                // A missing return_code or return_msg throws JSONException and is reported as code
                // 3.
                if (jsonObject.getString("return_code").equals("FAIL")) {
                    listener.onError(5, jsonObject.getString("return_msg"));
                    Log.i("======", "return：" + jsonObject.getString("return_msg"));
                    return;
                }

                if (signed) {
                    if (jsonObject.isNull("sign")) {
                        listener.onError(1, "签名错误");
                        return;
                    }
                    // The reply is verified by the same rule as the request, so the server must
                    // sign every flat, non-empty field except sign.
                    if (!jsonObject.getString("sign").equals(computeSign(jsonObject))) {
                        Log.i("======", "Sign: " + computeSign(jsonObject));
                        listener.onError(1, "签名错误");
                        return;
                    }
                }
                listener.onSuccess(jsonObject);
            } catch (JSONException e) {
                listener.onError(3, "返回结果格式错误");
                e.printStackTrace();
            }
        }
    }
}
