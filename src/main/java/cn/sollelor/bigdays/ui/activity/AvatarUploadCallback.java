/*
 * Handles the reply to an upload-token request by uploading the cropped avatar image, then saving
 * its new address to the user profile. The token reply supplies resourceKey, uploadToken and host.
 * The upload reply supplies key, and host plus key becomes the avatarUrl sent to modifyInfo. Every
 * outcome, success or failure, ends in a UserInfoActivity.ApiResultHandler, which moves the result
 * onto the UI thread.
 */
package cn.sollelor.bigdays.ui.activity;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.SignCallback;
import app.pay.SignedRequest;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class AvatarUploadCallback implements SignCallback {

    public final UserInfoActivity activity;

    public AvatarUploadCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            // This is the same cache-dir file name that startCrop in UserInfoActivity writes the
            // crop result to, so the upload sends whatever the last crop produced.
            File file = new File(activity.getCacheDir().getAbsolutePath(), "me_avatar_crop.jpg");
            OkHttpClient client = new OkHttpClient();
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpg")))
                    .addFormDataPart("key", data.getString("resourceKey"))
                    .addFormDataPart("token", data.getString("uploadToken"))
                    .build();
            Request request = new Request.Builder().url(SignedRequest.serverUrl("https://upload.qiniup.com")).method("POST", body).build();
            // execute() blocks until the reply arrives, so the upload runs synchronously on the
            // thread that delivered onSuccess.
            Response response = client.newCall(request).execute();
            // Only HTTP 200 goes on; any other status is reported like a network failure.
            if (response.code() == 200) {
                // Reading the body with string() consumes it and releases the response, which is
                // why only the other branch closes it by hand.
                JSONObject reply = new JSONObject(response.body().string());
                String key = reply.getString("key");
                // The parts are joined as plain text: host "H/" and key "k1" give "H/k1", so host
                // must carry its own trailing separator.
                String avatarUrl = data.getString("host") + key;
                SignedRequest modifyRequest = new SignedRequest(activity, "https://app.example/bigDays/api/user/modifyInfo.php");
                // put takes the value first and the field name second.
                modifyRequest.put(avatarUrl, "avatarUrl");
                modifyRequest.send(activity.new ApiResultHandler());
            } else {
                response.close();
                activity.new ApiResultHandler().onError(2, "网络错误");
            }
        } catch (JSONException | IOException e) {
            // JSON and network failures are logged and shown as a failed change.
            e.printStackTrace();
            activity.new ApiResultHandler().onError(2, "网络错误");
        }
    }

    /**
     * A failed token request is shown as a failed change.
     */
    @Override
    public void onError(int code, String message) {
        activity.new ApiResultHandler().onError(code, message);
    }
}
