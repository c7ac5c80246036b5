/*
 * Builds a share-image screen for one event, found by the "clientId" extra, and closes with a
 * toast if no event is found. Two page configs, a card and a frame, each 960 by 1080 with its own
 * fragment, feed a horizontal single-choice list. showPage swaps the chosen page's fragment into
 * the preview container and resizes it. When a storage permission result arrives, any open popup
 * is dismissed, and if the permission is granted, shareBitmap is written as a PNG into the
 * pictures folder and scanned into the media store.
 */
package cn.sollelor.bigdays.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sollelor.bigdays.R;

import app.ui.adapter.SingleChoiceAdapter;
import base.BaseActivity;
import app.daydb.EventStore;
import app.callback.ShareSaveClickListener;
import app.callback.ShareSpaceDecoration;
import event.model.RecurringEvent;
import app.observer.IndexedObserver;
import app.popup.PopupHolder;
import share.ShareCardFragment;
import share.ShareFrameFragment;
import util.DateUtil;
import widget.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ShareActivity extends BaseActivity {
    /**
     * Rechecked after a permission request returns; only this permission gates saveToAlbum.
     */
    public final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public EventStore eventStore;
    public RecurringEvent event;
    public Bitmap shareBitmap;
    public FrameLayout previewContainer;
    public ImageView previewImage;
    public FragmentManager fragmentManager;

    /**
     * -1 before the first showPage call, so showPage(0) is not skipped by its same-index check.
     */
    public int selectedIndex = -1;
    /**
     * Page settings in list order; showPage looks up its index argument here.
     */
    public ArrayList sizeConfigs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getWindow().setNavigationBarColor(getColor(R.color.title_bar));
        new TitleBar(this, "分享");

        eventStore = new EventStore(this, 0);

        Intent intent = getIntent();
        event = eventStore.getEventByClientId(intent.getStringExtra("clientId"));
        // finish only schedules closing, so the else branch is what keeps the rest of setup from
        // running with a null event.
        if (event == null) {
            Toast.makeText(getApplicationContext(), "记录不存在！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            previewContainer = findViewById(R.id.rootLayout);
            previewImage = findViewById(R.id.previewImage);

            FrameLayout testImgContainer = findViewById(R.id.test_img_container);

            ArrayList pageSettings = new ArrayList<SingleChoiceAdapter.SizeConfig>();

            SingleChoiceAdapter.SizeConfig cardConfig = new SingleChoiceAdapter.SizeConfig();
            cardConfig.width = 960;
            cardConfig.height = 1080;
            // Both fragments are created once, up front; showPage adds the same instance each time
            // its page is chosen.
            cardConfig.fragment = new ShareCardFragment(this, event);
            cardConfig.textRes = R.drawable.share_style_list_1_text;
            // Only the card page carries text settings; the frame page carries a decoration
            // resource instead.
            cardConfig.textColor = event.getTextColorValue();
            pageSettings.add(cardConfig);

            SingleChoiceAdapter.SizeConfig frameConfig = new SingleChoiceAdapter.SizeConfig();
            frameConfig.width = 960;
            frameConfig.height = 1080;
            frameConfig.fragment = new ShareFrameFragment(this, event);
            frameConfig.decorateRes = R.drawable.share_style_list_2_decorate;
            pageSettings.add(frameConfig);

            sizeConfigs = pageSettings;

            fragmentManager = getSupportFragmentManager();

            final RecyclerView sizeRecyclerView = findViewById(R.id.test_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            sizeRecyclerView.setLayoutManager(layoutManager);
            sizeRecyclerView.addItemDecoration(new ShareSpaceDecoration(this));

            SingleChoiceAdapter choiceAdapter = new SingleChoiceAdapter(sizeConfigs, event.imageUrl, new IndexedObserver(2, this));
            sizeRecyclerView.setAdapter(choiceAdapter);

            // Shows the first page at once; selectedIndex is still -1, so the check in showPage
            // passes.
            showPage(0);

            findViewById(R.id.btn_save).setOnClickListener(new ShareSaveClickListener(this, 1));

            findViewById(R.id.btn_share).setOnClickListener(new ShareSaveClickListener(this, 0));

        }
    }

    /**
     * Returns at once if the index is already shown. Otherwise it sets the preview container to
     * the page's pixel width and height, then in one transaction removes every fragment the
     * manager holds and adds the page's fragment to rootLayout, so only one page stays attached.
     * For example, choosing index 1 after 0 removes the card fragment and adds the frame fragment
     * at 960 by 1080.
     */
    public final void showPage(int index) {
        if (selectedIndex == index) {
            return;
        }
        SingleChoiceAdapter.SizeConfig config = (SingleChoiceAdapter.SizeConfig) (sizeConfigs.get(index));
        Fragment fragment = config.fragment;
        ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
        layoutParams.width = config.width;
        layoutParams.height = config.height;
        previewContainer.setLayoutParams(layoutParams);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Iterator iterator = fragmentManager.getFragments().iterator();

        while (iterator.hasNext()) {
            Fragment attached = (Fragment) iterator.next();
            transaction.remove(attached);
        }
        transaction.add(R.id.rootLayout, fragment, null);
        // Recorded before commit, which runs the transaction later, so a repeat call for the same
        // index returns early even before the swap happens.
        selectedIndex = index;
        transaction.commit();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PopupHolder.popup is a shared static slot; it is dismissed and cleared whatever the
        // result, so no stale popup is left behind.
        if (PopupHolder.popup != null) {
            PopupHolder.popup.dismiss();
            PopupHolder.popup = null;
        }
        // Permissions are rechecked instead of read from grantResults, so requestCode is not used
        // to tell requests apart.
        if (DateUtil.hasPermissions(this, storagePermissions)) {
            saveToAlbum();
        } else {
            Toast.makeText(this, "未授权存储权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存到相册
     */
    public final void saveToAlbum() {
        // Files go under Pictures/MeiShiJi and are named with the current time in milliseconds, so
        // each save gets a new name unless two saves fall in the same millisecond.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File msjFile = new File(pictures, "MeiShiJi/msj_" + System.currentTimeMillis() + ".png");

        // The mkdirs result is not checked; if the folder cannot be made, opening the stream
        // throws and the catch reports it.
        if (!msjFile.getParentFile().exists()) {
            msjFile.getParentFile().mkdirs();
        }
        // shareBitmap must be set before this runs; any failure is logged and told in a toast.
        try (FileOutputStream fos = new FileOutputStream(msjFile)) {
            // 将 Bitmap 写入文件
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            // 通知系统相册更新
            MediaScannerConnection.scanFile(this,
                    new String[]{msjFile.getAbsolutePath()},
                    null,
                    null
            );

            Toast.makeText(this, "已保存到 /" + Environment.DIRECTORY_PICTURES + "/MeiShiJi 文件夹", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from opening, writing or scanning lands here; try-with-resources
            // closes the stream either way.
            Toast.makeText(this, "保存失败，未知错误！", Toast.LENGTH_SHORT).show();
            Log.e("ShareActivity", "saveToAlbumQBelow: 保存到相册失败");
            e.printStackTrace();
        }
    }

}
