/*
 * Tests the home-screen widgets through Robolectric's AppWidgetManager shadow. placeWidget is the
 * shared setup: it creates a widget, gives it provider info and size options, and can bind an
 * event under widget_<id>_event_id in widgetPreferences. The tests then check the configure
 * screen, the small and big calendar layouts, the image widget's fetch-then-cache path, and the
 * tap that opens the event detail. seededEvent finds the seeded event, whose day count 520 is
 * asserted directly. NATIVE graphics mode gives real bitmap pixels for the image checks.
 */
package cn.sollelor.bigdays.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.daydb.EventStore;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.EventWidgetConfigureActivity;
import cn.sollelor.bigdays.ui.activity.MainActivity;
import cn.sollelor.bigdays.ui.splash.SplashActivity;
import event.model.RecurringEvent;
import util.DateUtil;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    private final SharedPreferences prefs = app.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE);

    /** The seeded event "遇见TA": once, 520 days ago. */
    private RecurringEvent seededEvent() {
        // Looks up the seeded event by name and throws if it is missing, so a changed seed fails
        // plainly here instead of deep inside a test.
        for (RecurringEvent event : new EventStore(app, 0).getEvents(2, null)) {
            if (event.name.equals("遇见TA")) {
                return event;
            }
        }
        throw new AssertionError("no seeded event");
    }

    private int placeWidget(Class<? extends AppWidgetProvider> provider, int widthDp, int heightDp, RecurringEvent event) {
        // Each update then builds fresh views, so getViewFor reflects the latest layout and no
        // text lingers from an earlier one.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // widget_calendar_small is only the initial layout; each update from the provider replaces
        // it.
        int id = widgets.createWidget(provider, R.layout.widget_calendar_small);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo(); // the system keeps it for each placed widget; createWidget does not
        info.provider = new ComponentName(app, provider);
        // Reaches into the shadow's private widgetInfos map and sets the record's info field for
        // this id. This depends on Robolectric's internal field names.
        ReflectionHelpers.setField(ReflectionHelpers.<Map<Integer, Object>>getField(widgets, "widgetInfos").get(id), "info", info);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        // Minimum sizes in dp: 100×100 here gives the small calendar layout, and the 250×180 used
        // later gives the big one.
        manager.updateAppWidgetOptions(id, options);
        if (event != null) {
            // commit() writes synchronously, so the binding is visible to the very next update.
            prefs.edit().putString("widget_" + id + "_event_id", event.clientId).commit();
        }
        return id;
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private int imagePixel(int id) {
        ImageView image = widgets.getViewFor(id).findViewById(R.id.imgWidgetImage);
        // Samples only the top-left pixel of the bitmap currently shown in the image view.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void configuringStoresTheEventAndUpdatesTheWidgetUntilItIsDeleted() {
        RecurringEvent event = seededEvent();
        int id = placeWidget(EventWidgetCalendar.class, 100, 100, null);
        // A widget with no bound event shows the app name.
        assertEquals(app.getString(R.string.app_name), text(id, R.id.txtWidgetDescription));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id); // as the system starts it on placement
        EventWidgetConfigureActivity activity = Robolectric.buildActivity(EventWidgetConfigureActivity.class, configure).setup().get();
        // Selects the adapter row whose event_client_id matches the seeded event; this stands in
        // for the user's choice.
        for (int i = 0; i < activity.adapter.items.size(); i++) {
            if (event.clientId.equals(activity.adapter.items.get(i).get("event_client_id"))) {
                activity.adapter.selectedPosition = i;
            }
        }

        // The back button saves the selection, returns RESULT_OK with the widget id and finishes
        // the screen.
        activity.findViewById(R.id.back).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(event.clientId, prefs.getString("widget_" + id + "_event_id", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        assertTrue(text(id, R.id.txtWidgetDescription).startsWith("遇见TA")); // the update broadcast reached the widget

        // Deleting the widget removes its stored event binding.
        widgets.getAppWidgetProviderFor(id).onDeleted(app, new int[]{id});
        assertNull(prefs.getString("widget_" + id + "_event_id", null));
    }

    @Test
    public void calendarWidgetShowsNameAndDaysInTheSmallAndTheBigLayout() {
        RecurringEvent event = seededEvent();
        int id = placeWidget(EventWidgetCalendar.class, 100, 100, event);
        EventWidgetCalendar.updateCalendarWidget(app, manager, id);
        assertEquals("遇见TA", text(id, R.id.txtWidgetDescription));
        assertEquals("520", text(id, R.id.txtWidgetDays));
        // With an event bound, the hint is hidden.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.txtWidgetHint).getVisibility());

        Bundle big = new Bundle();
        big.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        big.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
        manager.updateAppWidgetOptions(id, big);
        EventWidgetCalendar.updateCalendarWidget(app, manager, id);
        // The big layout appends a suffix to the name and adds the next date as yyyy-MM-dd
        // followed by the week text.
        assertEquals("遇见TA已经", text(id, R.id.txtWidgetDescription));
        assertEquals("520", text(id, R.id.txtWidgetDays));
        assertEquals(DateUtil.format(event.getNextDate().getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(app, event.getNextDate()),
                text(id, R.id.txtWidgetDate));
    }

    @Test
    public void imageWidgetShowsTheFetchedImageAfterTheMissThenTheCachedOne() throws Exception {
        // this JVM has no Android native libraries: the pipeline is set up again on Java memory
        Fresco.shutDown();
        // Clearing the factory's static instance lets the next initialize build a new pipeline
        // with the buffer-memory config.
        ReflectionHelpers.setStaticField(ImagePipelineFactory.class, "sImagePipeline", null);
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        int id = placeWidget(EventWidgetImage.class, 100, 100, null);
        EventWidgetImage.updateImageWidget(app, manager, id);
        assertEquals(0, imagePixel(id)); // blank while the pipeline fetches the default image
        // Polls for up to about 5 seconds until the fetched image replaces the blank one.
        for (int i = 0; i < 500 && imagePixel(id) == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0xFFB39DDB, imagePixel(id));

        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The bitmap is cached under the default image's res Uri key, so the next update uses the
        // cached red bitmap at once.
        assertTrue(EventWidgetImage.saveBitmapToCache(app, red, Uri.parse("res:///" + R.drawable.widget_image_default)));
        EventWidgetImage.updateImageWidget(app, manager, id);
        assertEquals(Color.RED, imagePixel(id));
    }

    @Test
    public void tapOpensTheEventsDetailAndLeavingItUpdatesTheWidget() {
        RecurringEvent event = seededEvent();
        int id = placeWidget(EventWidgetCalendar.class, 100, 100, event);
        EventWidgetCalendar.updateCalendarWidget(app, manager, id);

        // The container's click starts EventDetailActivity with the event's client id.
        widgets.getViewFor(id).findViewById(R.id.layoutWidgetContainer).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(event.clientId, detail.getStringExtra("eventClientId"));

        // MainActivity is marked as not in the foreground, so leaving the detail screen has to
        // start SplashActivity.
        MainActivity.isForeground = false;
        ActivityController<EventDetailActivity> controller = Robolectric.buildActivity(EventDetailActivity.class, detail).setup();
        // Broadcasts are cleared after setup, so index 0 is the update sent on leaving the detail
        // screen.
        shadowOf(app).clearBroadcastIntents();
        controller.pause();
        controller.get().finish();
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
