/*
 * Shows stored events as swipeable pages in a ViewPager2: either the single event a widget asked
 * for, or every event of a category type. The user can change the current page's background. Each
 * page change calls setBackground, which loads the picture into the full-screen drawee with
 * Fresco. A bottom panel opened by togglePanel offers stock pictures and two colour choices. A
 * picture picked from the gallery is shrunk, cached and shown at once, then uploaded with a token
 * from the server, after which the event, the store and a local image cache are updated. The
 * result callback, the page callback and the panel all index events, viewPager and pagerAdapter by
 * the current item.
 */
package cn.sollelor.bigdays.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.callback.DeferredActionRunnable;
import app.callback.EventDetailActionListener;
import app.callback.NoOpClickListener;
import app.callback.TextColorClickListener;
import app.callback.UiDispatchTask;
import app.callback.UploadFailToast;

import app.daydb.DayStore;
import app.daydb.EventStore;

import app.pay.SignCallback;
import app.pay.SignedRequest;

import app.sync.EventSync;

import app.ui.adapter.EventAdapter;
import app.ui.adapter.PhotoStripAdapter;

import event.model.EventRegistry;
import event.model.EventSettings;
import event.model.RecurringEvent;

import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.splash.SplashActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.HashUtil;
import widget.TitleBar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import util.DayCountFormat;

public class EventDetailActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Read from the launching intent. When true the pager holds only one event, and finish and
     * onPause also act on the app and the widget.
     */
    public boolean isFromWidget;
    /**
     * Selects which events load and what the title suffix is: 0 means the category given by
     * categoryClientId, and 1 and 2 add fixed labels. The intent default is 1.
     */
    public int categoryType;
    public String categoryClientId;
    public EventStore eventDao;
    public TitleBar titleBar;
    public ViewPager2 viewPager;
    /**
     * Backing list of the pager. The result callback replaces or removes entries in place and then
     * notifies pagerAdapter.
     */
    public ArrayList<RecurringEvent> events = new ArrayList<>();
    public EventAdapter pagerAdapter;
    public SimpleDraweeView backgroundImage;
    public QMUILinearLayout bottomPanel;
    public ImageView coverImage;
    /**
     * Fully open height of bottomPanel. togglePanel treats a height of 0 as closed, exactly this
     * value as open and anything else as still animating.
     */
    public int panelHeight;
    public ArrayList<QMUIRadiusImageView2> bgChoiceViews;
    public PhotoStripAdapter bgAdapter;
    /**
     * Built on the first togglePanel call; its order matches the photo strip positions passed to
     * setSelectedPosition.
     */
    public ArrayList<String> bgImageNames;
    public TextView bgPickerHint;
    /**
     * String form of the last URI passed to setBackground, used to skip loading the same picture
     * again.
     */
    public String lastImageUri = "";
    public EventSync cacheUpdater;
    /**
     * Final and assigned in the constructor because registerForActivityResult has to be called
     * before the activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> imagePickerLauncher;

    public EventDetailActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // Runs when an activity started through imagePickerLauncher returns; only the page that is
        // showing is read again.
        ActivityResultCallback<ActivityResult> resultCallback = new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // Only a result code of RESULT_OK refreshes the page. Any other result leaves the list as
                // it is.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    int currentItem = viewPager.getCurrentItem();
                    // Reloads the current event from the store by its client id.
                    RecurringEvent refreshedEvent = eventDao.getEventByClientId(events.get(currentItem).clientId);
                    // An event that is gone or deleted is removed from the pager. If the pager
                    // becomes empty, the screen closes.
                    if (refreshedEvent != null && !refreshedEvent.deleted) {
                        events.set(currentItem, refreshedEvent);
                        pagerAdapter.notifyItemChanged(currentItem);
                    } else {
                        events.remove(currentItem);
                        if (!events.isEmpty()) {
                            // Removing from a list that still has items only takes that page out.
                            // For example, with 3 events and page 1 gone, the former page 2
                            // becomes page 1.
                            pagerAdapter.notifyItemRemoved(currentItem);
                        } else {
                            finish();
                        }
                    }
                }
            }
        };
        this.imagePickerLauncher = registerForActivityResult(contract, resultCallback);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);
        if (savedInstanceState != null) {
            savedInstanceState.getInt("viewPageCurrentItem", 0);
        }
        titleBar = new TitleBar(this, getString(R.string.app_name));
        titleBar.setTitleColor(Color.WHITE);
        eventDao = new EventStore(this, 0);
        cacheUpdater = new EventSync(this, null);
        backgroundImage = findViewById(R.id.backgroundImage);
        coverImage = findViewById(R.id.coverImage);
        bgPickerHint = findViewById(R.id.bgPickerHint);
        bgPickerHint.setOnClickListener(new TextColorClickListener(this, 1));
        bottomPanel = findViewById(R.id.bottomPanel);
        bottomPanel.setOnClickListener(new NoOpClickListener());
        // Posting defers this action until the panel's message queue runs it, which is after
        // onCreate returns.
        bottomPanel.post(new DeferredActionRunnable(DEFAULT_INDEX, this));
        Intent intent = getIntent();
        isFromWidget = intent.getBooleanExtra("isFromWidget", false);
        categoryType = intent.getIntExtra("categoryType", 1);
        categoryClientId = intent.getStringExtra("categoryClientId");
        String eventClientId = intent.getStringExtra("eventClientId");
        // Only the non-widget path builds a title suffix; a widget launch keeps the title set
        // above.
        if (!isFromWidget) {
            DayStore categoryDao = new DayStore(this, 0);
            String categorySuffix = "";
            // Type 0 looks up the category by client id and shows its name, types 1 and 2 add
            // fixed labels, and any other type leaves the suffix empty.
            if (categoryType != 0) {
                if (categoryType == 1) {
                    categorySuffix = " · 首页";
                } else if (categoryType == 2) {
                    categorySuffix = " · 全部";
                }
            } else {
                EventSettings category = categoryDao.getCategoryByClientId(categoryClientId);
                categorySuffix = " · " + category.name;
            }
            String title = "美时记" + categorySuffix;
            titleBar.setTitle(title);
        }
        if (isFromWidget) {
            RecurringEvent widgetEvent = eventDao.getEventByClientId(eventClientId);
            // If the requested event no longer exists, a toast is shown and the screen closes
            // before the pager is built; finish then brings up the app.
            if (widgetEvent == null) {
                Toast.makeText(this, "事项不存在！", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            events.add(widgetEvent);
        } else {
            // Events of the type and category are loaded and passed through
            // DayCountFormat.toEventList before the adapter gets them.
            events = eventDao.getEvents(categoryType, categoryClientId);
            events = DayCountFormat.toEventList(events);
        }
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new EventAdapter(this, events);
        // Page changes update the background image through PageChangeCallback.
        viewPager.registerOnPageChangeCallback(new PageChangeCallback());
        // One listener class serves card, add and more clicks, told apart by index 0, 1 or 2;
        // togglePanel uses index 3 for the photo strip.
        pagerAdapter.onCardClick = new EventDetailActionListener(this, 0);
        pagerAdapter.onAddClick = new EventDetailActionListener(this, 1);
        pagerAdapter.onMoreClick = new EventDetailActionListener(this, 2);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the page whose client id matches the requested event, without a scroll
        // animation. If nothing matches, the pager stays on page 0.
        for (int i = 0; i < events.size(); i++) {
            RecurringEvent event = events.get(i);
            if (eventClientId.equals(event.clientId)) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public final void finish() {
        // After a widget launch, closing brings the app forward: MainActivity if it is already in
        // the foreground, otherwise SplashActivity. CLEAR_TOP with SINGLE_TOP reuses an instance
        // already on top instead of stacking a new one.
        if (isFromWidget) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.isForeground ? MainActivity.class : SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewPageCurrentItem", viewPager.getCurrentItem());
    }

    @Override
    public final void onPause() {
        // After a widget launch, leaving this screen asks that widget to update. The broadcast
        // goes out only when the intent carried a nonzero widget id and the provider component.
        if (isFromWidget) {
            Intent intent = getIntent();
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            ComponentName componentName = intent.getParcelableExtra("appWidgetProvider");
            if (appWidgetId != 0 && componentName != null) {
                Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.setComponent(componentName);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
            }
        }
        super.onPause();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open or partly open panel instead of leaving. While the panel is still
        // animating, togglePanel does nothing but the key is still consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomPanel.getHeight() > 0) {
            togglePanel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens or closes bottomPanel by animating its layout height over 300 ms. On each call it also
     * sets the colour and picture marks to match the current event.
     */
    public final void togglePanel() {
        int curHeight = bottomPanel.getHeight();
        ValueAnimator animator;
        if (curHeight == 0) {
            animator = ValueAnimator.ofInt(0, panelHeight);
            bgPickerHint.setVisibility(View.VISIBLE);
        } else {
            // A height between 0 and panelHeight means an animation is running, so the toggle is
            // ignored rather than started from a partial height.
            if (bottomPanel.getHeight() != panelHeight) {
                return;
            }
            animator = ValueAnimator.ofInt(panelHeight, 0);
            bgPickerHint.setVisibility(View.GONE);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the panel's layout height and requests a new layout. The value
                // is an Integer because the animator was built with ofInt.
                int val = (Integer) animation.getAnimatedValue();
                bottomPanel.getLayoutParams().height = val;
                bottomPanel.requestLayout();
            }
        });
        animator.setDuration(300).start();
        // Only on the first call: builds the twelve stock names bg_1.jpg to bg_12.jpg plus a
        // thirteenth empty entry, then wires up the strip and the two colour views.
        if (bgImageNames == null) {
            bgImageNames = new ArrayList();
            for (int i = 1; i <= 12; i++) {
                bgImageNames.add("bg_" + i + ".jpg");
            }
            bgImageNames.add("");
            RecyclerView photoStrip = findViewById(R.id.photoStrip);
            bgAdapter = new PhotoStripAdapter(this, bgImageNames);
            bgAdapter.selectionListener = new EventDetailActionListener(this, 3);
            photoStrip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            photoStrip.setAdapter(bgAdapter);
            bgChoiceViews = new ArrayList();
            bgChoiceViews.add(findViewById(R.id.bgChoiceCyan));
            bgChoiceViews.add(findViewById(R.id.bgChoiceOrange));
            for (QMUIRadiusImageView2 v : bgChoiceViews) {
                v.setOnClickListener(new TextColorClickListener(this, 0));
            }
        }
        // Marks the colour choice whose tag equals the event's textColor and clears the mark on the
        // other choice.
        RecurringEvent currEvent = events.get(viewPager.getCurrentItem());
        for (QMUIRadiusImageView2 v : bgChoiceViews) {
            if (currEvent.textColor.equals(v.getTag())) {
                v.setImageResource(R.drawable.ic_color_selected);
            } else {
                v.setImageDrawable(null);
            }
        }
        // The strip mark is cleared first, so an imageUrl that matches no stock name leaves
        // nothing selected. For example, imageUrl bg_3.jpg selects position 2.
        bgAdapter.setSelectedPosition(-1);
        for (int i = DEFAULT_INDEX; i < bgImageNames.size(); i++) {
            String name = bgImageNames.get(i);
            if (name.equals(currEvent.imageUrl)) {
                bgAdapter.setSelectedPosition(i);
                break;
            }
        }
    }

    /**
     * Points the background drawee at a new Fresco controller for the URI. setOldController lets
     * it reuse the previous controller, and this request skips the memory cache.
     */
    public final void setBackground(Uri imageUri) {
        if (imageUri.toString().equals(lastImageUri)) {
            return;
        }
        // Build the image request and a new drawee controller for it
        BasePostprocessor postprocessor = new ImageLoadCallback();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).disableMemoryCache().setPostprocessor(postprocessor).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(backgroundImage.getController()).build();
        backgroundImage.setController(controller);
        // Recorded only after the controller is set, so a URI is never skipped before it has been
        // requested once.
        lastImageUri = imageUri.toString();
    }

    /**
     * Takes the event on the current page at call time, so the upload result is written to that
     * event even if the user swipes away. The signed request asks the server for an upload token
     * for that event's client id.
     */
    public final void uploadBackground(File file, Bitmap bitmap) {
        RecurringEvent bgImageTarget = events.get(viewPager.getCurrentItem());
        SignedRequest signedRequest = new SignedRequest(this, "https://backend.example/bigDays/api/user/getUploadToken.php");
        signedRequest.put("event", "type");
        signedRequest.put(bgImageTarget.clientId, "eventClientId");
        signedRequest.send(new UploadCallback(bgImageTarget, file, bitmap));
    }

    /** The postprocessor of the background request; it leaves the loaded picture as it is. */
    public final class ImageLoadCallback extends BasePostprocessor {
        public final EventDetailActivity activity = EventDetailActivity.this;
    }

    /** Uploads the picked picture once the server has handed out an upload token. */
    public final class UploadCallback implements SignCallback {
        public final EventDetailActivity activity = EventDetailActivity.this;
        /**
         * Event taken when the upload started; every write after success goes to it.
         */
        public final RecurringEvent bgImageTarget;
        public final File file;
        public final Bitmap bitmap;

        public UploadCallback(RecurringEvent bgImageTarget, File file, Bitmap bitmap) {
            this.bgImageTarget = bgImageTarget;
            this.file = file;
            this.bitmap = bitmap;
        }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody fileBody = RequestBody.create(file, MediaType.get("image/jpg"));
                    MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), fileBody)
                            .addFormDataPart("key", data.getString("resourceKey"))
                            .addFormDataPart("token", data.getString("uploadToken")).build();
                    Request request = new Request.Builder().url(SignedRequest.serverUrl("https://upload.qiniup.com")).post(body).build();
                    // execute blocks until the reply to the upload arrives.
                    Response result = client.newCall(request).execute();
                    if (result.code() == 200) {
                        JSONObject resultData = new JSONObject(result.body().string());
                        String relativePath = resultData.getString("key");
                        // The stored address is host followed by the key returned by the upload; a
                        // host H and a key K give H then K with nothing in between.
                        String absolutePath = data.getString("host") + relativePath;
                        // The new address goes to the in-memory event and to the store, and then
                        // the event sync is restarted.
                        bgImageTarget.setImageUrl(absolutePath);
                        eventDao.updateEventBackground(bgImageTarget.id, absolutePath);
                        cacheUpdater.restartUpload();
                        File cacheDir = new File(getCacheDir(), "image_event_cache");
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        // The cached copy is named after the hash of the full address and is
                        // re-encoded from the already resized bitmap at JPEG quality 60.
                        File cacheFile = new File(cacheDir, HashUtil.hash(absolutePath) + ".jpg");
                        FileOutputStream outStream = new FileOutputStream(cacheFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
                        outStream.flush();
                        outStream.close();
                        // Home is marked for reload only when the event shows there, while the
                        // event's category is always marked changed.
                        if (bgImageTarget.atHome) EventRegistry.reloadHome = true;
                        EventRegistry.markChanged(bgImageTarget.category);
                    }
                    // The response is closed whether or not the status was 200.
                    result.close();
                } catch (JSONException | IOException e) {
                    runOnUiThread(new UploadFailToast(this, 0));
                    e.printStackTrace();
                } catch (Exception e) {
                    runOnUiThread(new UploadFailToast(this, 1));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new UiDispatchTask(1, this, message));
            }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // An image over 1920 on either side is scaled so its longer side becomes 1920,
                    // keeping the ratio. For example, 4000x3000 becomes 1920x1440 and 3000x4000
                    // becomes 1440x1920, while smaller images keep their size.
                    if (bitmapWidth > 1920 || bitmapHeight > 1920) {
                        if (bitmapWidth > bitmapHeight) {
                            bitmapHeight = (int) (bitmap.getHeight() / (double) bitmap.getWidth() * 1920);
                            bitmapWidth = 1920;
                        } else {
                            bitmapWidth = (int) (bitmap.getWidth() / (double) bitmap.getHeight() * 1920);
                            bitmapHeight = 1920;
                        }
                    }
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
                    // The JPEG is written to one fixed cache file, so each pick overwrites the
                    // previous one.
                    File cacheFile = new File(getCacheDir(), "bg_select");
                    FileOutputStream outStream = new FileOutputStream(cacheFile);
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
                    outStream.flush();
                    outStream.close();
                    // The local URI is shown right away, before the upload finishes.
                    setBackground(uri);
                    uploadBackground(cacheFile, resizedBitmap);
                    // The stock picture mark is cleared because the background is now a picked
                    // image.
                    bgAdapter.setSelectedPosition(-1);
                } catch (Exception e) {
                    Toast.makeText(this, "设置图片失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the background in step with the page on screen.
     */
    public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public final void onPageSelected(int position) {
            // An empty list closes the screen instead of indexing into it.
            if (events.isEmpty()) {
                finish();
                return;
            }

            // Uses the pager's current item rather than the position argument.
            RecurringEvent event = events.get(viewPager.getCurrentItem());
            Uri imageUri = event.getImageUri(EventDetailActivity.this);
            setBackground(imageUri);
        }
    }
}
