/*
 * Exercises the events tab and the screens it leads to on the seeded data. It covers the tab pages
 * and their lists, the list/grid toggle and its stored preference, opening a row's detail, and
 * storing a preset background and text colour. It also covers a page's saved state, a day count
 * across a clock change, and saving and sharing the share picture. openTab hosts
 * EventPagerFragment in a blank activity and openShare opens ShareActivity on a seeded event; both
 * idle the main looper before returning.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import app.daydb.DayDbHelper;
import app.ui.adapter.DayCountAdapter;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.EventDetailActivity;
import cn.sollelor.bigdays.ui.activity.ShareActivity;
import event.model.EventRegistry;
import event.model.RecurringEvent;

/** The events tab, its list pages, the event detail screen and sharing, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a phone-sized screen: the 960x1080 px share picture fits its drawing cache
@Config(qualifiers = "xxhdpi")
public class EventsTest {

    private EventPagerFragment openTab() {
        // as MainActivity does on start
        EventRegistry.reloadAll = false;
        // These registry fields are static and outlive a single test, so they are reset before
        // every tab.
        EventRegistry.reloadHome = false;
        EventRegistry.changedCategories.clear();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventPagerFragment tab = new EventPagerFragment();
        // commitNow attaches the fragment at once, and the idle then runs the work it posts, so
        // pages and lists exist on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private static CategoryEventsFragment page(EventPagerFragment tab, int i) {
        // pages holds one fragment per tab in tab order, so index 0 belongs to the first tab.
        return (CategoryEventsFragment) tab.pages.get(i);
    }

    @Test
    public void seededEventsShowOnTheTabPages() {
        EventPagerFragment tab = openTab();
        // "首页", "全部" and the three seeded categories
        assertEquals(5, tab.tabLayout.getTabCount());
        assertEquals("全部", tab.tabLayout.getTabAt(1).getText().toString());
        RecyclerView list = page(tab, 0).recyclerView;
        assertEquals(3, list.getAdapter().getItemCount());
        // false skips the scroll animation, and the idle lets the fifth page load its events.
        tab.viewPager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the third category holds one seeded event
        assertEquals(1, page(tab, 4).events.size());
        // Each event is a map read with the keys DayCountFormat.toDayCount puts, such as title.
        assertEquals("遇见TA", ((Map<?, ?>) page(tab, 4).events.get(0)).get("title"));
    }

    @Test
    public void toggleSwitchesAndKeepsTheLayout() {
        EventPagerFragment tab = openTab();
        // the second action icon is the list/grid toggle
        ((ViewGroup) tab.view.findViewById(R.id.action_bar_right_btn_box)).getChildAt(1).performClick();
        assertTrue(page(tab, 0).recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, ((DayCountAdapter) page(tab, 0).recyclerView.getAdapter()).viewType);
        assertEquals("1", new DayDbHelper(tab.context).getPreference("event_list_grid_layout"));
        // A newly opened tab reads the stored preference and starts in grid mode.
        assertTrue(openTab().gridLayout);
    }

    @Test
    public void rowOpensTheDetailOnThatEvent() {
        EventPagerFragment tab = openTab();
        RecyclerView list = page(tab, 0).recyclerView;
        // The list has no view holders until it is laid out, so it is measured and placed in a
        // 1080 by 1920 box before the second row is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        String clientId = (String) ((Map<?, ?>) page(tab, 0).events.get(1)).get("event_client_id");
        // The detail is opened by client id, using the event_client_id of the clicked row.
        assertEquals(clientId, intent.getStringExtra("eventClientId"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // The detail pager starts on the clicked event among its events.
        assertEquals(clientId, detail.events.get(detail.viewPager.getCurrentItem()).clientId);
    }

    @Test
    public void presetBackgroundAndTextColourAreStored() {
        Intent intent = new Intent().putExtra("categoryType", 2).putExtra("eventClientId", "pstmgjxqhvdixbqudilujy");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        detail.togglePanel();
        // Position 4 stores bg_5.jpg, because the background file numbers start at 1.
        detail.bgAdapter.selectionListener.onPositionClick(4);
        // The colour is stored as eight ARGB hex digits.
        detail.findViewById(R.id.bgChoiceOrange).performClick();
        DayDbHelper db = new DayDbHelper(detail);
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT event_bg, event_text_color, event_sync_state FROM event WHERE event_client_id = ?",
                new String[]{"pstmgjxqhvdixbqudilujy"});
        c.moveToFirst();
        assertEquals("bg_5.jpg", c.getString(0));
        assertEquals("ffff9800", c.getString(1));
        // The edit also sets the row's sync state to 1, the value the mood delete test expects for
        // a changed uploaded row.
        assertEquals(1, c.getInt(2));
        c.close();
        db.close();
        // The adapter keeps the picked position as selected.
        assertEquals(4, detail.bgAdapter.selectedPosition);
    }

    @Test
    public void pageMadeWithoutACategoryKeepsNoneAcrossARecreate() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Made with the no-argument constructor, so no category is set.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CategoryEventsFragment()).commitNow();
        host.recreate();
        // After recreate the fragment is rebuilt from saved state, and categoryType is still null
        // rather than a default.
        assertNull(((CategoryEventsFragment) host.get().getSupportFragmentManager().getFragments().get(0)).categoryType);
    }

    @Test
    public void daysUntilADateAfterTheClocksGoForwardCountsWholeDays() {
        TimeZone saved = TimeZone.getDefault();
        // Calendar.getInstance uses the default zone, so it must match the zone used for the
        // expected count.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ZoneId zone = ZoneId.of("America/New_York");
            ZoneOffsetTransition shift = zone.getRules().nextTransition(Instant.now());
            // The next transition may be the autumn overlap; the one after it is then the spring
            // gap.
            if (!shift.isGap()) shift = zone.getRules().nextTransition(shift.getInstant());
            // a one-off event at midnight on the day after the clocks go forward
            LocalDate day = shift.getDateTimeAfter().toLocalDate().plusDays(1);
            RecurringEvent event = new RecurringEvent();
            event.startDate = Calendar.getInstance();
            // clear zeroes the time fields, so the event falls at midnight.
            event.startDate.clear();
            event.startDate.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            // Between now and that day one hour is missing, so a count that divided elapsed time
            // by 24 hours could come out one short. LocalDate counts whole calendar days.
            assertEquals(ChronoUnit.DAYS.between(LocalDate.now(zone), day), event.getDaysUntil());
        } finally {
            // Restores the zone, so later tests run in the usual one.
            TimeZone.setDefault(saved);
        }
    }

    private ShareActivity openShare() {
        Intent intent = new Intent().putExtra("clientId", "pstmgjxqhvdixbqudilujy");
        // visible() attaches the window so the share view is drawn, and the idle runs the work
        // that builds shareBitmap.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(share.shareBitmap);
        return share;
    }

    @Test
    public void saveWritesAnImage() {
        ShareActivity share = openShare();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Routes output for this image Uri into out, so the test can read the bytes the save
        // writes.
        shadowOf(share.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), out);
        share.findViewById(R.id.btn_save).performClick();
        ContentValues values = shadowOf(share.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsString("_display_name").matches("msj_\\d+\\.png"));
        byte[] png = out.toByteArray();
        // Bytes 1 to 3 of every PNG signature spell PNG.
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
    }

    @Test
    public void shareStartsAChooserWithTheImage() {
        ShareActivity share = openShare();
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The image goes out as a content Uri, and its file in the cache directory is not empty.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(new File(share.getCacheDir(), "share_image.png").length() > 0);
    }
}
