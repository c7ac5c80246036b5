/*
 * Tests the white-noise screen and its playback service together. The service is created directly
 * and registered as the binder that any bindService call for it receives, so tests can read its
 * fields. Intents sent with startService are only queued by Robolectric and reach the service only
 * through deliverStartedIntents. The shadow media player is given fixed media info so that data
 * sources can be prepared and played.
 */
package cn.sollelor.bigdays.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ui.WhiteNoiseItem;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.ui.activity.WhiteNoiseActivity;

@RunWith(RobolectricTestRunner.class)
public class WhiteNoiseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WNPlayService service;

    @Before
    public void setUp() {
        // The shadow player needs to be told how long a data source plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.buildService(WNPlayService.class).create().get();
        // This must follow create(), so the binder handed to bindService comes from the same
        // service instance the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WNPlayService.class), service.onBind(null));
    }

    /** Hands the intents sent to the service on to it, as the system would. */
    private void deliverStartedIntents() {
        // The loop runs until the queue is empty. It idles the looper after each intent so that
        // posted playback and state updates land before the next intent or assertion.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Every intent is delivered with flags 0 and startId 1.
            service.onStartCommand(intent, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void screenLoadsThePageSoundAndATapPauses() {
        WhiteNoiseActivity activity = Robolectric.buildActivity(WhiteNoiseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedIntents();
        // On open, page 1 is the one shown, and its sound (name "1") is already playing once the
        // queued intents are delivered.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("1", service.currentName);
        assertTrue(service.player.isPlaying());
        WhiteNoiseItem page = activity.items.get(1);
        assertEquals(View.GONE, page.playIcon.getVisibility());

        page.requireView().findViewById(R.id.playBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.player.isPlaying());
        assertFalse(service.playingState.getValue());
        assertEquals(View.VISIBLE, page.playIcon.getVisibility());
    }

    @Test
    public void notificationButtonTogglesPlayback() {
        // A "play" action with title and name extras is expected to start playback and post the
        // foreground notification.
        service.onStartCommand(new Intent(app, WNPlayService.class).setAction("play").putExtra("title", "下雨").putExtra("name", "2"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.player.isPlaying());
        assertEquals(service.notification, shadowOf(service).getLastForegroundNotification());
        assertEquals("cn.sollelor.bigdays.WhiteNoisePlay", service.notification.getChannelId());
        // The notification's RemoteViews are inflated into a real view tree, so its button can be
        // clicked as a user would click it.
        View views = service.notification.contentView.apply(app, new FrameLayout(app));
        // The first click pauses (false) and the second resumes (true). Each click only sends an
        // intent, which takes effect once it is delivered.
        for (boolean playing : new boolean[]{false, true}) {
            views.findViewById(R.id.play_button).performClick();
            deliverStartedIntents();
            assertEquals(playing, service.player.isPlaying());
            assertEquals(playing, service.playingState.getValue());
        }
    }
}
