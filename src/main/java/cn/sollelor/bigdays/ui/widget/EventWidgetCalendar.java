/*
 * Renders the countdown home-screen widget for one event, choosing a large or a small layout from
 * the size the host reports. updateCalendarWidget reads the event id saved under
 * "widget_<id>_event_id" in the "widgetPreferences" store and loads that event. It then fills in
 * the name, day count, font size, date and background, and attaches a tap action before pushing
 * the views to the host. onUpdate and onAppWidgetOptionsChanged both go through that method, and
 * onDeleted clears the saved key for removed widgets. A widget without a loadable event falls back
 * to a hint screen whose tap opens the configuration activity.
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
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import util.DayCountFormat;

import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.EventWidgetConfigureActivity;

import cn.sollelor.bigdays.R;

import app.display.DensityUtil;

import app.daydb.EventStore;

import event.model.RecurringEvent;

import java.util.Calendar;

import util.DateUtil;

/**
 * The implementation of App Widget functionality.
 */
public class EventWidgetCalendar extends AppWidgetProvider {
    /**
     * Builds and pushes a complete RemoteViews for one widget id; being static, it can refresh a
     * widget from anywhere that holds a context and manager.
     */
    public static void updateCalendarWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        int widgetUI = 0;

        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // The host reports these sizes in dp; a missing option reads as 0, which lands in the
        // small-layout branch.
        int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

        // 根据尺寸选择布局
        if (maxWidth > 110 && maxHeight > 110) {
            widgetUI = 0;
            // Clamps the larger side so width:height is 1.05:1; e.g. 200×250 dp gives 262.5 > 200,
            // so height becomes (int)(200 / 1.05) = 190 while width stays 200.
            if (maxHeight * 1.05 > maxWidth) {
                maxHeight = (int) (maxWidth / 1.05);
            } else {
                maxWidth = (int) (maxHeight * 1.05);
            }
        } else {
            widgetUI = 1;
            // The small layout uses a square of the shorter side.
            maxHeight = maxWidth = Math.min(maxHeight, maxWidth);
        }

        RemoteViews views;
        if (widgetUI == 0)
            views = new RemoteViews(context.getPackageName(), R.layout.widget_calendar);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_small);

        if (widgetUI == 0) {
            // A blank transparent bitmap at the clamped size, converted to pixels, is set as the
            // background image; only the large layout sets it.
            Bitmap bitmap = Bitmap.createBitmap(DensityUtil.dpToPx(context, maxWidth), DensityUtil.dpToPx(context, maxHeight), Bitmap.Config.ARGB_8888);
            views.setImageViewBitmap(R.id.imgWidgetBackground, bitmap);
        }

        // 加载事件
        RecurringEvent eventInWidget = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE);
        String key = "widget_" + appWidgetId + "_event_id";
        String eventId = sharedPreferences.getString(key, null);
        if (eventId != null) {
            EventStore eventStore = new EventStore(context, 0);
            // If this yields null, the hint branch below runs just as for an unconfigured widget.
            eventInWidget = eventStore.getEventByClientId(eventId);
        }

        if (eventInWidget != null) {
            int daysUntilNext = eventInWidget.getDaysUntil();
            String descriptionWithDays = "";
            // Only the large layout appends the formatted day count to the name; the small one
            // shows the name alone.
            if (widgetUI == 0)
                descriptionWithDays = eventInWidget.name + DayCountFormat.format(daysUntilNext);
            else
                descriptionWithDays = eventInWidget.name;
            views.setTextViewText(R.id.txtWidgetDescription, descriptionWithDays);

            // A negative count means the date has passed and gets the finished background, with a
            // dark variant for the large layout.
            if (daysUntilNext < 0) {
                views.setInt(R.id.txtWidgetDescription, "setBackgroundResource", widgetUI == 0 ? R.drawable.widget_text_background_finished_dark : R.drawable.widget_text_background_finished);
            } else if (widgetUI == 0) {
                views.setInt(R.id.txtWidgetDescription, "setBackgroundResource", R.drawable.widget_text_background_big);
            } else {
                views.setInt(R.id.txtWidgetDescription, "setBackgroundResource", R.drawable.widget_text_background);
            }

            // The sign is dropped, so past and future counts show the same digits; 0 becomes the
            // today label.
            String days = String.valueOf(Math.abs(daysUntilNext));
            if (daysUntilNext == 0) {
                days = "今天";
            }
            views.setTextViewText(R.id.txtWidgetDays, days);

            int daysLength = days.length();
            // The two-character today label is sized as if it were four characters wide, so it
            // gets the same font as a four-digit count.
            if (days.equals("今天"))
                daysLength = 4;
            float scale;
            // Font shrinks as the text grows. The large layout uses 40sp up to 5 characters, 30sp
            // at 6 and 25sp beyond; the small layout uses 26sp up to 3, then 20, 16 and 12sp. E.g.
            // 1234 days in the small layout has length 4 and gets 20sp.
            if (widgetUI == 0) {
                // 大组件
                scale = 40f;
                if (daysLength > 5) {
                    scale = 30f;
                }
                if (daysLength > 6) {
                    scale = 25f;
                }
            } else {
                scale = 26f;
                if (daysLength > 3) {
                    scale = 20f;
                }
                if (daysLength > 4) {
                    scale = 16f;
                }
                if (daysLength > 5) {
                    scale = 12f;
                }
            }
            views.setTextViewTextSize(R.id.txtWidgetDays, TypedValue.COMPLEX_UNIT_SP, scale);

            // The next occurrence's date with its weekday appears only in the large layout.
            if (widgetUI == 0) {
                Calendar calendar = eventInWidget.getNextDate();
                String formattedDate = DateUtil.format(calendar.getTime(), "yyyy-MM-dd ") + DateUtil.getWeekText(context, calendar);
                views.setTextViewText(R.id.txtWidgetDate, formattedDate);
            }

            views.setViewVisibility(R.id.txtWidgetHint, View.GONE);
        } else {
            // Clears the day count (and the date in the large layout) so values from a previously
            // shown event do not linger, then shows the app name and the hint.
            if (widgetUI == 0) {
                views.setInt(R.id.txtWidgetDescription, "setBackgroundResource", R.drawable.widget_text_background_big);
                views.setTextViewText(R.id.txtWidgetDate, "");
            } else {
                views.setInt(R.id.txtWidgetDescription, "setBackgroundResource", R.drawable.widget_text_background);
            }
            views.setTextViewText(R.id.txtWidgetDescription, context.getString(R.string.app_name));
            views.setTextViewText(R.id.txtWidgetDays, "");
            views.setViewVisibility(R.id.txtWidgetHint, View.VISIBLE);
        }

        // 启动指定 Activity
        Intent intent = new Intent();
        int flag = 0;
        // With no event, a tap opens the configuration activity for this widget id, kept out of
        // recents; with one, it opens the event's detail screen in a freshly cleared task.
        if (eventInWidget == null) {
            intent.setClass(context, EventWidgetConfigureActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, new ComponentName(context, EventWidgetCalendar.class));
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        } else {
            intent.setClass(context, EventDetailActivity.class);
            intent.putExtra("isFromWidget", true);
            intent.putExtra("eventClientId", eventInWidget.clientId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, new ComponentName(context, EventWidgetCalendar.class));
            flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        intent.setFlags(flag);

        // Using the widget id as request code keeps one PendingIntent per widget; extras do not
        // tell PendingIntents apart, so a shared request code would let FLAG_UPDATE_CURRENT
        // overwrite another widget's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.layoutWidgetContainer, pendingIntent);

        // 刷新组件
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateCalendarWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // 移除小组件事件
        SharedPreferences sharedPreferences = context.getSharedPreferences("widgetPreferences", Context.MODE_PRIVATE);
        // Removes each deleted widget's event binding so the store keeps no entries for widgets
        // that are gone.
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
        // A resize changes the min width and height options, so the layout choice and aspect clamp
        // are recomputed.
        updateCalendarWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
