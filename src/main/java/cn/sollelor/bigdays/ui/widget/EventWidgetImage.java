/*
 * Renders the picture widget: one event's image in a square, overlaid with its name, day count and
 * next date in the event's text colour. updateImageWidget looks up the event bound under
 * "widget_<id>_event_id" in "widgetPreferences", then picks its image URI or a bundled default. It
 * first tries a PNG cached on disk under a hash of that URI. On a miss it shows a blank square and
 * starts a Fresco fetch, whose subscriber receives the widget id, size and URI; saveBitmapToCache
 * writes to the same path the cache read uses. The provider callbacks re-render on update and
 * resize and drop the stored binding on delete.
 */
package cn.sollelor.bigdays.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import util.DayCountFormat;

import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.EventWidgetConfigureActivity;

import cn.sollelor.bigdays.R;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;

import app.display.DensityUtil;

import app.daydb.EventStore;

import event.model.RecurringEvent;

import com.facebook.datasource.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import util.HashUtil;

import com.facebook.common.executors.UiThreadImmediateExecutorService;

import util.DateUtil;

/**
 * The implementation of App Widget functionality.
 */
public class EventWidgetImage extends AppWidgetProvider {
    /**
     * Returns as soon as the views are pushed; it does not wait for any image load it starts.
     */
    public static void updateImageWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, R.layout.widget_image);

        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
        int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // The shorter side sets the square edge, which is converted from dp to pixels for both the
        // resize request and the placeholder.
        int size = Math.min(maxHeight, maxWidth);
        // Until the host reports the widget's size (no options yet), its declared minimum is used:
        // a size of 0 fails both the resize options and the placeholder bitmap.
        if (size <= 0) {
            size = 110;
        }
        size = DensityUtil.dpToPx(context, size);

        // 加载事件
        RecurringEvent eventInWidget = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE);
        String key = "widget_" + id + "_event_id";
        String eventId = sharedPreferences.getString(key, null);
        if (eventId != null) {
            EventStore eventStore = new EventStore(context, 0);
            eventInWidget = eventStore.getEventByClientId(eventId);
        }

        Bitmap bitmap = null;
        Uri uri;
        if (eventInWidget != null) {
            uri = eventInWidget.getImageUri(context);
            // The name here always carries the formatted day count.
            String description = eventInWidget.name + DayCountFormat.format(eventInWidget.getDaysUntil());
            views.setTextViewText(R.id.txtWidgetDescription, description);

            // The sign is dropped and 0 becomes the today label.
            String days = String.valueOf(Math.abs(eventInWidget.getDaysUntil()));
            if (eventInWidget.getDaysUntil() == 0) {
                days = "今天";
            }
            views.setTextViewText(R.id.txtWidgetDays, days);

            int daysLength = days.length();
            // 40sp up to 5 characters, 30sp at 6 and 25sp beyond; e.g. 123456 days has length 6
            // and gets 30sp. The two-character today label keeps 40sp.
            float scale = 40f;
            if (daysLength > 5) {
                scale = 30f;
            }
            if (daysLength > 6) {
                scale = 25f;
            }
            views.setTextViewTextSize(R.id.txtWidgetDays, TypedValue.COMPLEX_UNIT_SP, scale);

            Calendar calendar = eventInWidget.getNextDate();
            String formattedDate = DateUtil.format(calendar.getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(context, calendar);
            views.setTextViewText(R.id.txtWidgetDate, formattedDate);

            // The value from getTextColorValue() colours all three text views alike.
            int color = eventInWidget.getTextColorValue();
            views.setTextColor(R.id.txtWidgetDescription, color);
            views.setTextColor(R.id.txtWidgetDays, color);
            views.setTextColor(R.id.txtWidgetDate, color);

            views.setViewVisibility(R.id.txtWidgetHint, View.GONE);
        } else {
            uri = Uri.parse("res:///" + R.drawable.widget_image_default);
            views.setTextViewText(R.id.txtWidgetDescription, "");
            views.setTextViewText(R.id.txtWidgetDays, "");
            views.setTextViewText(R.id.txtWidgetDate, "");
            views.setViewVisibility(R.id.txtWidgetHint, View.VISIBLE);
        }

        // 检查缓存
        File cacheFile = new File(context.getCacheDir(), "image_event_widget_cache/" + HashUtil.hash(uri.toString()) + ".png");
        // A missing file throws FileNotFoundException and an undecodable one makes decodeStream
        // return null; both leave bitmap null and fall through to a fetch.
        try (FileInputStream fis = new FileInputStream(cacheFile)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            // Requests the image decoded at about size×size pixels with high priority.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            imageRequestBuilder.setRequestPriority(Priority.HIGH);
            imageRequestBuilder.setResizeOptions(new ResizeOptions(size, size));
            ImageRequest imageRequest = imageRequestBuilder.build();

            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);

            WidgetImageSubscriber subscriber = new WidgetImageSubscriber(size, size, id, appWidgetManager, context, uri);
            // Callbacks run on the main thread; the subscriber is handed the widget id, manager,
            // size and URI of this particular request.
            dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
            // An empty transparent square of the target size fills the image view until a fetched
            // image is supplied.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        views.setImageViewBitmap(R.id.imgWidgetImage, bitmap);

        // 启动指定 Activity
        Intent intent = new Intent();
        int flag = 0;
        if (eventInWidget == null) {
            intent.setClass(context, EventWidgetConfigureActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, new ComponentName(context, EventWidgetImage.class));
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        } else {
            intent.setClass(context, EventDetailActivity.class);
            intent.putExtra("isFromWidget", true);
            intent.putExtra("eventClientId", eventInWidget.clientId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, new ComponentName(context, EventWidgetImage.class));
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        intent.setFlags(flag);

        // Using the widget id as request code keeps each widget's PendingIntent distinct, since
        // differing extras alone do not make two PendingIntents different.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.layoutWidgetContainer, pendingIntent);

        // 刷新组件
        appWidgetManager.updateAppWidget(id, views);
    }

    /**
     * Writes the bitmap as PNG to the file updateImageWidget reads, creating the cache directory
     * first. Returns compress's result, or false on an I/O error. The quality argument 100 has no
     * effect for lossless PNG.
     */
    public static boolean saveBitmapToCache(Context context, Bitmap bitmap, Uri uri) {
        boolean result = false;
        File file = new File(context.getCacheDir(), "image_event_widget_cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, HashUtil.hash(uri.toString()) + ".png");

        try (FileOutputStream out = new FileOutputStream(file)) {
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final void onEnabled(Context context) {

    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id is rendered on its own and may start its own fetch.
            updateImageWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // 移除小组件事件
        SharedPreferences sharedPreferences = context.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE);
        // Drops the event binding of each removed widget; cached image files are left in place.
        for (int id : appWidgetIds) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String key = "widget_" + id + "_event_id";
            editor.remove(key);
            editor.apply();
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize changes the square size used for the fetch and the placeholder, so the widget
        // is rebuilt.
        updateImageWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
