package app.pay;

import android.content.Context;
import android.util.Log;

import d7.e_2;

import net.ralmero.h;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Hashes;
import app.util.AppInfo;
import app.time.DateUtil;

import z6.k_2;
import z6.r_2;
import z6.t_2;
import z6.v_2;
import z6.x_2;
import z6.y;
import z6.z_2;

import app.daydb.DayStore;

public final class SignedRequest {

    public final JSONObject params = new JSONObject();
    public final boolean signed;
    public final String appKey;
    public SignCallback listener;

    public SignedRequest(Context context, String appKey) {
        this(appKey);

        DayStore dayStore = new DayStore(context, 1);
        if (dayStore.isLogin()) {
            String token = dayStore.getUserValue("token", "");
            put(token == null ? "" : token, "token");
        }
    }

    public SignedRequest(String appKey) {
        this.signed = true;
        this.appKey = appKey;
        put(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"), "time");
        put(AppInfo.randomString(32), "noncestr");
    }

    public final void put(Object value, String key) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String computeSign(JSONObject params) {
        Map<String, String> sort = new TreeMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String nextKey = keys.next();
            try {
                Object o = params.get(nextKey);
                String s = o.toString();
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
        if (stringBuffer.length() > 1)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        String sign = Hashes.hash(stringBuffer.toString() + "&salt=").toUpperCase();
        return sign;
    }

    public final void send(SignCallback callback) {
        listener = callback;

        if (signed) {
            String sign = computeSign(params);
            put(sign, "sign");
        }

        r_2 json = r_2.a_2.b("application/json; charset=utf-8");
        String s = params.toString();
        x_2 body = y.a_2.a(s, json);
        t_2 client = new t_2();

        v_2.a_2 builder = new v_2.a_2();
        builder.d(appKey);
        builder.c("POST", body);
        v_2 request = builder.a();

        e_2 newCall = new e_2(client, request, false);
        ResponseCallback responseCallback = new ResponseCallback();
        if (!newCall.d.compareAndSet(false, true))
            throw new IllegalStateException("Already Executed".toString());
        newCall.e = h.a.g();
        newCall.b.getClass();
        k_2 dispatcher = newCall.p.a;
        e_2.a_2 asyncCall = newCall.new a_2(responseCallback);
        dispatcher.getClass();
        synchronized (dispatcher) {
            dispatcher.b.add(asyncCall);
            if (!newCall.r) {
                String host = newCall.q.b.e;
                Iterator<e_2.a_2> it = dispatcher.c.iterator();
                e_2.a_2 existingCall = null;
                do {
                    if (!it.hasNext()) {
                        existingCall = null;
                        Iterator<e_2.a_2> it2 = dispatcher.b.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                e_2.a_2 next = it2.next();
                                if (v6.b_2.a(next.this$0.q.b.e, host)) {
                                    existingCall = next;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        existingCall = it.next();
                        if (!v6.b_2.a(existingCall.this$0.q.b.e, host))
                            continue;
                    }
                    if (existingCall != null)
                        asyncCall.a = existingCall.a;
                    break;
                } while (true);
            }
        }
        dispatcher.e();
    }

    public final class ResponseCallback implements z6.e_2 {
        @Override
        public final void a(IOException e) {
            Log.i("======", "onFailure: " + e.getMessage());
            listener.onError(2, "网络错误");
        }

        @Override
        public final void b(z_2 response) throws IOException {
            int code = response.d;
            boolean isSuccessful = 200 <= code && code <= 299;
            if (!isSuccessful) {
                Log.i("======", "onResponse: code:" + code);
                listener.onError(4, "code:" + code);
                return;
            }

            /**
             * 转换数据
             */
            String result = response.g.o();
            Log.i("======", "onResponse: " + result);

            try {

                JSONObject jsonObject = new JSONObject(result);
                JSONObject temp = jsonObject;
                if (temp.getString("return_code").equals("FAIL")) {
                    listener.onError(5, temp.getString("return_msg"));
                    Log.i("======", "return：" + temp.getString("return_msg"));
                    return;
                }

                if (signed) {
                    if (temp.isNull("sign")) {
                        listener.onError(1, "签名错误");
                        return;
                    }
                    if (!temp.getString("sign").equals(computeSign(temp))) {
                        Log.i("======", "Sign: " + computeSign(temp));
                        listener.onError(1, "签名错误");
                        return;
                    }
                }
                listener.onSuccess(temp);
            } catch (JSONException e) {
                listener.onError(3, "返回结果格式错误");
                e.printStackTrace();
            }
        }
    }
}
