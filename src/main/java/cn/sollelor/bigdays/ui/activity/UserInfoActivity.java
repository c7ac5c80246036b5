/*
 * Profile screen that shows the stored user data and drives edits to it. refreshProfile fills
 * every field from DayStore and runs again after any other successful sub-screen result. Changing
 * the avatar is a chain: a picked image (request 1) or a camera shot (request 2) goes to
 * startCrop, and uCrop writes a square JPEG to the cache dir. A successful crop triggers an
 * upload-token request, whose reply AvatarUploadCallback uses to upload the file and save the
 * address. Profile edits report back through the inner ApiResultHandler, which switches to the UI
 * thread.
 */
package cn.sollelor.bigdays.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import base.BaseActivity;
import app.callback.ModifyFailToast;
import app.callback.UiDispatchTask;
import app.callback.UserInfoClickListener;
import cn.sollelor.bigdays.R;
import app.pay.SignCallback;
import app.pay.SignedRequest;
import org.json.JSONObject;
import app.popup.PopupHolder;
import app.daydb.DayStore;
import util.DateUtil;
import widget.TitleBar;

public class UserInfoActivity extends BaseActivity {

    public QMUIRadiusImageView2 avatarView;
    public TextView uidView;
    public TextView nickView;
    public TextView sexView;
    public TextView mobileView;
    public TextView wxNickView;
    public TextView passwordView;

    /**
     * Indexed by the stored sex value in the order of the string resources: 0 secrecy, 1 male, 2
     * female.
     */
    public String[] sexOptions;

    public DayStore prefs;

    /**
     * onRequestPermissionsResult opens the camera only when both of these are held.
     */
    public final String[] requiredPermissions = new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Set by openCamera before the camera starts and read back when request 2 returns, because the
     * camera writes to this file instead of returning the image in the intent.
     */
    public Uri cameraUri;
    /**
     * The crop's output file, the same cache file that AvatarUploadCallback reads.
     */
    public Uri cropUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_info);

        new TitleBar(this, "个人信息");

        sexOptions = new String[]{ getString(R.string.sex_secrecy), getString(R.string.sex_male), getString(R.string.sex_female) };

        prefs = new DayStore(this, 1);

        avatarView = findViewById(R.id.user_info_avatar);
        uidView = findViewById(R.id.user_info_uid);
        nickView = findViewById(R.id.user_info_nick);
        sexView = findViewById(R.id.user_info_sex);
        mobileView = findViewById(R.id.user_info_mobile);
        wxNickView = findViewById(R.id.user_info_wx_nick);
        passwordView = findViewById(R.id.user_info_password);

        // All rows share UserInfoClickListener, and the integer tells it which row was clicked.
        findViewById(R.id.user_info_uid_item).setOnClickListener(new UserInfoClickListener(this, 0));
        findViewById(R.id.user_info_avatar_item).setOnClickListener(new UserInfoClickListener(this, 1));
        findViewById(R.id.user_info_nick_item).setOnClickListener(new UserInfoClickListener(this, 2));
        findViewById(R.id.mobile).setOnClickListener(new UserInfoClickListener(this, 3));
        findViewById(R.id.user_info_mobile_item).setOnClickListener(new UserInfoClickListener(this, 4));
        findViewById(R.id.user_info_password_item).setOnClickListener(new UserInfoClickListener(this, 5));
        findViewById(R.id.user_info_wx_nick_item).setOnClickListener(new UserInfoClickListener(this, 6));
        findViewById(R.id.user_info_close_item).setOnClickListener(new UserInfoClickListener(this, 7));

        refreshProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri;
        // For a picked image the URI comes from the returned intent. A missing intent ends
        // handling without cropping.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            imageUri = data.getData();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            imageUri = cameraUri;
        } else {
            // Results that do not start a crop are handled in this branch and return before
            // startCrop.
            if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
                Uri output = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                // The cropped file is not sent here: the token reply reaches AvatarUploadCallback,
                // which reads the file from the cache dir itself.
                SignedRequest getTokenRequest = new SignedRequest(this, "https://app.example/bigDays/api/user/getUploadToken.php");
                getTokenRequest.put("avatar", "type");
                getTokenRequest.send(new AvatarUploadCallback(this));
            } else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
                Toast.makeText(this, "裁剪头像失败", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_OK) {
                refreshProfile();
            }
            return;
        }
        startCrop(imageUri);
    }

    /**
     * Points the camera at a fixed file in the app's external Pictures dir, so each shot
     * overwrites the last, and starts it with request code 2.
     */
    public void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Replace the VM policy so a file:// URI can be handed to the camera app
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pictureDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        cameraUri = Uri.fromFile(new File(pictureDir, "bigDays_me_avatar_camera.jpg"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        startActivityForResult(cameraIntent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any popup left in PopupHolder is closed and cleared whatever the permission outcome.
        PopupWindow popup = PopupHolder.popup;
        if (popup != null) {
            popup.dismiss();
            PopupHolder.popup = null;
        }
        // The camera opens only if every entry in requiredPermissions is held now, whatever
        // request code arrived.
        if (DateUtil.hasPermissions(this, requiredPermissions)) {
            openCamera();
        } else {
            Toast.makeText(this, "没有授予权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks uCrop for a 1:1 crop of at most 1080 by 1080 pixels at quality 70, written to a fixed
     * cache file that each crop overwrites. uCrop answers with UCrop.REQUEST_CROP.
     */
    public void startCrop(Uri data) {
        cropUri = Uri.fromFile(new File(this.getCacheDir().getAbsolutePath(), "me_avatar_crop.jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setShowCropGrid(false);
        options.setHideBottomControls(true);
        options.setCompressionQuality(70);
        UCrop.of(data, cropUri).withAspectRatio(1, 1).withMaxResultSize(1080, 1080)
                .withOptions(options).start(this);
    }

    public void refreshProfile() {
        String avatarUrl = prefs.getAvatarUrl();
        // A URL of four characters or fewer counts as absent, and the current image stays.
        if (avatarUrl != null && avatarUrl.length() > 4) {
            Glide.with(this).asDrawable().load(avatarUrl).centerCrop().into(avatarView);
        }
        // A missing uid shows 0. A stored value that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        uidView.setText(String.valueOf(Integer.parseInt(prefs.getUserValue("uid", "0"))));
        nickView.setText(prefs.getUserValue("nice_name", ""));
        // getSex must return 0, 1 or 2, since the value is used directly as an index into the
        // three-entry sexOptions.
        sexView.setText(sexOptions[prefs.getSex()]);

        String mobile = prefs.getUserValue("mobile", "");
        if (mobile == null || mobile.isEmpty()) {
            mobileView.setText("未绑定");
        } else {
            mobileView.setText(prefs.getUserValue("mobile", ""));
        }

        // A non-empty wx_nick_name shows that name and hides the user_info_wx_popular view. An
        // empty one shows the unbound label.
        if (prefs.getUserValue("wx_nick_name", "").isEmpty()) {
            wxNickView.setText("未绑定");
        } else {
            wxNickView.setText(prefs.getUserValue("wx_nick_name", ""));
            findViewById(R.id.user_info_wx_popular)
                    .setVisibility(View.GONE);
        }

        String hasPasswordValue = prefs.getUserValue("has_password", "false");
        // Only the exact string "true" counts. Anything else, including null, shows the
        // set-password label.
        boolean hasPassword = hasPasswordValue != null && hasPasswordValue.equals("true");
        if (hasPassword) {
            passwordView.setText("修改密码");
        } else {
            passwordView.setText("设置密码");
        }
    }

    /**
     * The shared SignCallback for profile edits. Its callbacks may arrive on any thread, so each
     * wraps its result in a Runnable posted with runOnUiThread.
     */
    public final class ApiResultHandler implements SignCallback {
        public final UserInfoActivity activity = UserInfoActivity.this;

        @Override
        public void onSuccess(JSONObject data) {
            UiDispatchTask uiDispatchTask = new UiDispatchTask(8, this, data);
            runOnUiThread(uiDispatchTask);
        }

        @Override
        public void onError(int errorCode, String message) {
            ModifyFailToast modifyFailToast = new ModifyFailToast(this, errorCode, message);
            runOnUiThread(modifyFailToast);
        }

    }

}
