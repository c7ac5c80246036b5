package cn.sollelor.bigdays.ui.widget;

import a4.PipelineConfig;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import c3.BufferPool;
import c3.PoolFactory;

import c4.BufferedCache;
import c4.DayCountFormat;

import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.EventWidgetConfigureActivity;

import com.bumptech.glide.manager.p_2;
import com.umeng.umzid.R;

import d4.Priority;
import d4.ResizeOptions;

import d6.DensityUtil;

import e4.CacheConfig;
import e4.DecodeCacheConfig;
import e4.ImageFetcher;
import e4.ImagePipelineManager;
import e4.PipelineComponents;
import e4.PipelineProducers;
import e4.ProducerConfig;
import e4.RequestListeners;
import e4.ThreadingConfig;

import app.daydb.EventStore;

import g4.CacheSupplier;
import g4.DefaultCacheSupplier;
import g4.PoolConfig;

import event.model.RecurringEvent;

import j3.DataSource;
import j3.SettableDataSource;

import j4.ProducerListener;
import j4.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Set;

import k4.DecoderFactory;
import k4.DiskConfig;
import k4.ExecutorSupplier;
import k4.ModuleSet;
import k4.ProducerFactory;

import l4.ImageRequest;
import l4.ImageRequestBuilder;

import b4.PlatformBitmapFactory;

import n4.ExperimentalOptions;

import r1.WidgetImageSubscriber;

import t1.HashUtil;

import x2.UiThreadExecutor;

import z2.ExperimentFlags;

import u2.DateUtil;

/**
 * The implementation of App Widget functionality.
 */
public class EventWidgetImage extends AppWidgetProvider {
    /**
     * Renders one image widget: event text over a square image whose side is the widget's shorter
     * side. The image comes from a disk cache, or otherwise from an asynchronous fetch.
     */
    public static void updateImageWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, R.layout.widget_image);

        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);
        int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // For example, 180x120 dp gives 120 dp, converted to pixels here. The result is used for
        // the request's resize and for the placeholder bitmap.
        int size = Math.min(maxHeight, maxWidth);
        size = DensityUtil.dpToPx(context, size);

        // 加载事件
        RecurringEvent eventInWidget = null;
        // This is the same per-widget key that onDeleted removes.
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
            uri = eventInWidget.imageUri(context);
            String description = eventInWidget.description + DayCountFormat.format(eventInWidget.daysUntilNext());
            views.setTextViewText(R.id.txtWidgetDescription, description);

            // The count is shown without its sign, and zero shows "今天". At two characters that
            // stays at 40sp.
            String days = String.valueOf(Math.abs(eventInWidget.daysUntilNext()));
            if (eventInWidget.daysUntilNext() == 0) {
                days = "今天";
            }
            views.setTextViewText(R.id.txtWidgetDays, days);

            // Up to 5 characters is 40sp, 6 is 30sp, and 7 or more is 25sp.
            int daysLength = days.length();
            float scale = 40f;
            if (daysLength > 5) {
                scale = 30f;
            }
            if (daysLength > 6) {
                scale = 25f;
            }
            views.setTextViewTextSize(R.id.txtWidgetDays, TypedValue.COMPLEX_UNIT_SP, scale);

            Calendar calendar = eventInWidget.nextOccurrence();
            String formattedDate = DateUtil.format(calendar.getTime(), "yyyy-MM-dd ") + DateUtil.getWeekdayName(context, calendar);
            views.setTextViewText(R.id.txtWidgetDate, formattedDate);

            // The value from intId() colours all three text views alike.
            int color = eventInWidget.intId();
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
        try (FileInputStream fis = new FileInputStream(cacheFile)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            // The request asks for a size×size result at high priority.
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            imageRequestBuilder.priority = Priority.HIGH;
            imageRequestBuilder.resizeOptions = new ResizeOptions(size, size);
            ImageRequest imageRequest = imageRequestBuilder.build();

            ImagePipelineManager imagePipelineManager = ImagePipelineManager.instance;
            // The pipeline manager must be initialized before any widget update; otherwise this
            // check fails.
            DateUtil.checkNotNull(imagePipelineManager, "ImagePipelineFactory was not initialized!");
            // The fetcher and its dependencies are built lazily. Each is created only while its
            // field on the manager is still null, then stored there, so later updates reuse it.
            if (imagePipelineManager.imageFetcher == null) {
                PipelineComponents components = imagePipelineManager.components;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    components.getExperiments();
                }

                PipelineProducers producers = imagePipelineManager.producers;
                p_2 coordinator = imagePipelineManager.coordinator;
                if (producers == null) {
                    ContentResolver contentResolver = components.getContext().getApplicationContext().getContentResolver();
                    if (imagePipelineManager.producerConfig == null) {
                        ThreadingConfig.Params params = components.getExperiments().threading;
                        Context context2 = components.getContext();
                        ProducerFactory producerFactory = components.getProducerFactory();

                        // The decoder factory is built once from the module set's pool factory,
                        // executor supplier and disk config.
                        if (producerFactory.decoderFactory == null) {
                            ModuleSet moduleSet = producerFactory.modules;
                            PoolFactory poolFactory = moduleSet.poolFactory;
                            ExecutorSupplier executorSupplier = moduleSet.executorSupplier;
                            DiskConfig diskConfig = moduleSet.diskConfig;
                            producerFactory.decoderFactory = new DecoderFactory(poolFactory, executorSupplier, diskConfig);
                        }

                        DecoderFactory decoderFactory = producerFactory.decoderFactory;

                        // Without a pipeline config, both cache parameter sets are passed to
                        // DefaultCacheSupplier as null.
                        if (imagePipelineManager.cacheSupplier == null) {
                            components.ensureBackend();
                            PipelineConfig pipelineConfig = imagePipelineManager.getPipelineConfig();
                            CacheSupplier bitmapCacheParams;
                            CacheSupplier encodedCacheParams;
                            if (pipelineConfig != null) {
                                bitmapCacheParams = pipelineConfig.getBitmapCacheParams();
                                encodedCacheParams = pipelineConfig.getEncodedCacheParams();
                            } else {
                                encodedCacheParams = null;
                                bitmapCacheParams = null;
                            }
                            components.ensureDecoders();
                            com.facebook.imagepipeline.platform.d platformDecoder = imagePipelineManager.getPlatformDecoder();
                            imagePipelineManager.cacheSupplier = new DefaultCacheSupplier(bitmapCacheParams, encodedCacheParams, platformDecoder);
                        }

                        CacheSupplier cacheSupplier2 = imagePipelineManager.cacheSupplier;
                        PoolConfig pooledByteBufferFactory = components.getBufferPool();
                        components.ensureFileCache();
                        boolean isDownSampleEnabled = components.isDownsampling();
                        components.getExperiments();
                        CacheConfig cacheConfig2 = components.getCacheConfig();
                        ProducerFactory producerFactory2 = components.getProducerFactory();
                        components.ensurePoolType();
                        BufferPool pooledByteBufferFactory2 = producerFactory2.getBufferPool(0);
                        components.getProducerFactory().trimMemory();
                        androidx.appcompat.widget.y memoryCache = imagePipelineManager.getMemoryCache();
                        androidx.appcompat.widget.y instrumentedMemoryCache = imagePipelineManager.getInstrumentedMemoryCache();
                        BufferedCache mainCache = imagePipelineManager.getMainCache();
                        BufferedCache encodedCache = imagePipelineManager.getEncodedCache();
                        DayCountFormat dayCountFormat = components.getDayFormat();
                        PlatformBitmapFactory platformBitmapFactory = imagePipelineManager.getPlatformBitmapFactory();
                        components.getExperiments();
                        components.getExperiments();
                        components.getExperiments();
                        components.getExperiments();
                        DecodeCacheConfig decodeCacheConfig2 = imagePipelineManager.decodeCacheConfig;
                        components.getExperiments();
                        components.getExperiments();
                        params.getClass();
                        // The decoder factory and cache supplier built above must exist before
                        // this producer config is created.
                        imagePipelineManager.producerConfig = new ProducerConfig(context2, decoderFactory, cacheSupplier2, pooledByteBufferFactory, false, isDownSampleEnabled, cacheConfig2, pooledByteBufferFactory2, memoryCache, instrumentedMemoryCache, mainCache, encodedCache, dayCountFormat, platformBitmapFactory, decodeCacheConfig2);
                    }

                    ProducerConfig producerConfig = imagePipelineManager.producerConfig;
                    com.facebook.imagepipeline.producers.a0_2 executorSupplier2 = components.getExecutorSupplier();
                    boolean isDownSampleEnabled2 = components.isDownsampling();
                    components.getExperiments();
                    components.ensureFileCache();
                    components.getExperiments();
                    boolean isPrefetchEnabled = components.isPrefetchEnabled();
                    if (imagePipelineManager.experimentalOptions == null) {
                        components.ensureImageTranscoder();
                        components.ensureTranscoderType();
                        components.getExperiments();
                        components.getExperiments();
                        components.getExperiments();
                        components.ensureImageTranscoder();
                        components.ensureTranscoderType();
                        components.getExperiments();
                        // When no options are stored yet, experimental options are created with
                        // both arguments null.
                        imagePipelineManager.experimentalOptions = new ExperimentalOptions(null, null);
                    }

                    ExperimentalOptions experimentalOptions = imagePipelineManager.experimentalOptions;
                    components.getExperiments();
                    components.getExperiments();
                    components.getExperiments();
                    // The producers depend on the producer config and experimental options above,
                    // so they are created after both.
                    imagePipelineManager.producers = new PipelineProducers(contentResolver, producerConfig, executorSupplier2, isDownSampleEnabled2, coordinator, false, isPrefetchEnabled, experimentalOptions);
                }

                PipelineProducers producers2 = imagePipelineManager.producers;
                Set<RequestListener> requestListeners = components.getRequestListeners();
                Set<ProducerListener> producerListeners = components.getProducerListeners();
                RequestListeners.Listener listeners = components.getListeners();
                androidx.appcompat.widget.y memoryCache2 = imagePipelineManager.getMemoryCache();
                androidx.appcompat.widget.y instrumentedMemoryCache2 = imagePipelineManager.getInstrumentedMemoryCache();
                imagePipelineManager.getMainCache();
                imagePipelineManager.getEncodedCache();
                DayCountFormat dayCountFormat2 = components.getDayFormat();
                ExperimentFlags experimentFlags = components.getExperiments().flags;
                components.getExperiments();
                components.prepareFetcher();
                PipelineComponents components2 = imagePipelineManager.components;
                // The fetcher is built last because it needs the producers. From here on this
                // whole block is skipped.
                imagePipelineManager.imageFetcher = new ImageFetcher(producers2, requestListeners, producerListeners, listeners, memoryCache2, instrumentedMemoryCache2, dayCountFormat2, experimentFlags, components2);
            }

            ImageFetcher imageFetcher2 = imagePipelineManager.imageFetcher;

            ImageRequest.RequestLevel requestLevel = ImageRequest.RequestLevel.FULL_FETCH;
            imageFetcher2.getClass();
            DataSource dataSource;
            // If fetch throws synchronously, the exception is wrapped in a data source that is
            // already failed, so the subscribe below always has a source.
            try {
                dataSource = imageFetcher2.fetch(imageFetcher2.sequencer.getSequence(imageRequest), imageRequest, requestLevel, null, null, null);
            } catch (Exception exception) {
                SettableDataSource settableDataSource = new SettableDataSource();
                settableDataSource.setFailure(exception, null);
                dataSource = settableDataSource;
            }

            // The subscriber gets the target size, widget id, manager, context and URI. Results
            // are delivered on the UI-thread executor.
            WidgetImageSubscriber subscriber = new WidgetImageSubscriber(size, size, id, appWidgetManager, context, uri);
            // The executor is created on first use and shared afterwards.
            if (UiThreadExecutor.instance == null) {
                UiThreadExecutor.instance = new UiThreadExecutor();
            }
            dataSource.subscribe(subscriber, UiThreadExecutor.instance);
            // The widget is updated now with a blank size×size bitmap instead of waiting for the
            // fetch.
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
            intent.putExtra("eventClientId", eventInWidget.title);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, new ComponentName(context, EventWidgetImage.class));
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        intent.setFlags(flag);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.layoutWidgetContainer, pendingIntent);

        // 刷新组件
        appWidgetManager.updateAppWidget(id, views);
    }

    /**
     * Writes the bitmap as a PNG to the path that updateImageWidget reads, replacing any earlier
     * file for the same URI. PNG is lossless, so quality 100 has no effect. The method returns
     * true only if compress succeeded. An IOException, including one caused by a missing
     * directory, returns false.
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
            updateImageWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // 移除小组件事件
        SharedPreferences sharedPreferences = context.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE);
        // Each deleted widget's stored event id is dropped, so no entry outlives its widget.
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
        // Size drives both the requested image size and the placeholder, so a resize must render
        // the widget again.
        updateImageWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
