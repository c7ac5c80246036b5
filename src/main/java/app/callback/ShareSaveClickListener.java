/*
 * Handles the share preview's two buttons, chosen by the action passed at construction. Action 0
 * writes the shared bitmap to a PNG in the cache dir and offers it to other apps through a
 * chooser, using a FileProvider content URI. Any other action saves the bitmap. On Android 9 and
 * below it calls the activity's saveToAlbum once storage permissions are held, and otherwise asks
 * for them with an explanation popup. On Android 10 and above it inserts a MediaStore entry under
 * Pictures and writes the PNG into it.
 */
package app.callback;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.sollelor.bigdays.ui.activity.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.permission.PermissionHelper;
import app.popup.PopupHolder;
import format.TextFormatUtil;
import util.DateUtil;

public final class ShareSaveClickListener implements View.OnClickListener {
    public final int action;
    public final ShareActivity activity;

    public ShareSaveClickListener(ShareActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // 预览界面的分享按钮
                File imagePath = new File(activity.getCacheDir(), "share_image.png");
                // The file name is fixed, so each share overwrites the previously cached image.
                try (FileOutputStream stream = new FileOutputStream(imagePath)) {
                    activity.shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    // The authority is the package name plus .fileprovider. It must match a
                    // provider declared for this app, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                            imagePath);
                    Intent intent = new Intent("android.intent.action.SEND");
                    // This flag grants the receiving app read access to the content URI. Without it,
                    // the target cannot open the shared image.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.setType("image/png");
                    activity.startActivity(Intent.createChooser(intent, "分享到"));
                    break;
                } catch (IOException e) {
                    Toast.makeText(activity, "分享失败，未知错误！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            break;
            default: {
                // 预览界面的保存按钮
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    String[] permissions = activity.storagePermissions;
                    if (DateUtil.hasPermissions(activity, permissions)) {
                        activity.saveToAlbum();
                    } else {
                        // Any popup still held in the shared static slot is dismissed and cleared
                        // first, so only one explanation popup is shown while the permission
                        // request is pending.
                        PopupWindow popup = PopupHolder.popup;
                        if (popup != null) {
                            popup.dismiss();
                            PopupHolder.popup = null;
                        }
                        PopupHolder.popup = new PopupHolder(
                                activity,
                                "存储权限使用说明",
                                "用于将时光生成的图片保存到本地存储");
                        // Request code 0 identifies this request when the permission result comes
                        // back to the activity.
                        PermissionHelper.requestPermissions(0, activity, permissions);
                    }
                    break;
                }
                // Android 10+：MediaStore
                String folder = TextFormatUtil.buildPath(new StringBuilder(), Environment.DIRECTORY_PICTURES, "/MeiShiJi");
                ContentValues values = new ContentValues();
                // The name is msj_ followed by the current time in milliseconds, so each save gets
                // a distinct name.
                values.put("_display_name", "msj_" + System.currentTimeMillis() + ".png");
                values.put("mime_type", "image/png");
                values.put("relative_path", folder);
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns null when the provider cannot create the entry. In that case
                // nothing is written and only an error is shown.
                if (uri == null) {
                    Toast.makeText(activity, "失败，无法获取保存路径！", Toast.LENGTH_SHORT).show();
                    Log.e("ShareActivity", "onClickSaveButton: 失败，无法获取保存路径！");
                    break;
                }
                try (OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
                    activity.shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    Toast.makeText(activity, "已保存到 /" + folder + " 文件夹", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(activity, "保存失败，未知错误！", Toast.LENGTH_SHORT).show();
                    Log.e("ShareActivity", "onClickSaveButton: 保存失败，未知错误！");
                    e.printStackTrace();
                }
            }
        }
    }
}
