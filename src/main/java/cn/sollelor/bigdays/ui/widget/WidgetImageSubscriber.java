/*
 * Fresco subscriber for one widget image: on success it scales the bitmap to the given pixel size
 * and, only if EventWidgetImage saves it, asks EventWidgetImage to render that widget again. Each
 * instance serves one widget id and one source uri.
 */
package cn.sollelor.bigdays.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Receives the image widget's background from Fresco's pipeline: scales it to the widget's size,
 * saves it to the widget image cache (so later updates skip the fetch) and renders the widget again
 * with it. On a failure the blank placeholder stays.
 */
public final class WidgetImageSubscriber extends BaseBitmapDataSubscriber {
    public final int width;
    public final int height;
    public final int appWidgetId;
    public final AppWidgetManager appWidgetManager;
    public final Context context;
    public final Uri uri;

    public WidgetImageSubscriber(int width, int height, int appWidgetId, AppWidgetManager appWidgetManager, Context context, Uri uri) {
        this.width = width;
        this.height = height;
        this.appWidgetId = appWidgetId;
        this.appWidgetManager = appWidgetManager;
        this.context = context;
        this.uri = uri;
    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        // Fresco keeps ownership of the bitmap and may release it after this callback returns, so
        // the scaled copy is made and saved inside the callback.
        if (bitmap == null) {
            return;
        }
        // Saved at the widget's size; the widget's next render finds it in the cache and shows it.
        if (EventWidgetImage.saveBitmapToCache(context, Bitmap.createScaledBitmap(bitmap, width, height, true), uri)) {
            // Skipped when the save reports false, so the widget is re-rendered only once the
            // cache holds the image.
            EventWidgetImage.updateImageWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
    }
}
