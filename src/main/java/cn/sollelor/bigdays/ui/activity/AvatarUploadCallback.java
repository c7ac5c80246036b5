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

/**
 * Runs when the upload token arrives. It uploads the cropped avatar, then sends the resulting URL
 * as avatarUrl.
 */
public final class AvatarUploadCallback implements SignCallback {

    public final UserInfoActivity activity;

    public AvatarUploadCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject data) {
        UserInfoActivity a = this.activity;
        try {
            // This is the same path startCrop writes the crop to.
            File file = new File(a.getCacheDir().getAbsolutePath(), "me_avatar_crop.jpg");
            OkHttpClient client = new OkHttpClient();
            MultipartBody rb = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpg")))
                    .addFormDataPart("key", data.getString("resourceKey"))
                    .addFormDataPart("token", data.getString("uploadToken"))
                    .build();
            Request req = new Request.Builder().url(SignedRequest.serverUrl("https://upload.qiniup.com")).method("POST", rb).build();
            // execute() is synchronous; it blocks the calling thread until the upload finishes.
            Response resp = client.newCall(req).execute();
            // Only HTTP 200 goes on; any other status is reported like a network failure.
            if (resp.code() == 200) {
                JSONObject resp2 = new JSONObject(resp.body().string());
                String key = resp2.getString("key");
                String avatar_url = data.getString("host") + key;
                SignedRequest req2 = new SignedRequest(a, "https://app.example/bigDays/api/user/modifyInfo.php");
                req2.put(avatar_url, "avatarUrl");
                req2.send(a.new ApiResultHandler());
            } else {
                resp.close();
                a.new ApiResultHandler().onError(2, "网络错误");
            }
        } catch (JSONException | IOException e) {
            // JSON and network failures are logged and shown as a failed change.
            e.printStackTrace();
            a.new ApiResultHandler().onError(2, "网络错误");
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
