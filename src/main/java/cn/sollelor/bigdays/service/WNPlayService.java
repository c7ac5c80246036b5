/*
 * Plays looping white-noise sounds from the app assets in a foreground service with a custom
 * notification whose button toggles playback. A start intent with the "play_control" action
 * toggles play and pause. Any other non-null action loads the asset white_noise/audios/<name>.m4a
 * and shows the given title, but only when name differs from currentName. Bound clients get the
 * service instance through PlayBinder, call pausePlayback and resumePlayback directly, and can
 * observe playingState. Those two methods keep playingState, the button icon and the posted
 * notification in step.
 */
package cn.sollelor.bigdays.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;

import cn.sollelor.bigdays.R;

import listener.PreparedListener;

/*播放或暂停白噪声音频*/

public class WNPlayService extends Service {

    public MediaPlayer player;
    public Notification notification;
    public RemoteViews notificationViews;
    public String currentName;

    public int playingIndex = -1;

    /**
     * Starts false and changes only in pausePlayback and resumePlayback; setValue requires the
     * main thread, where service callbacks run.
     */
    public final MutableLiveData<Boolean> playingState = new MutableLiveData<>(false);

    /**
     * Returned by onBind so that clients in the same process can reach the service object itself.
     */
    public final class PlayBinder extends Binder {

        public final WNPlayService service = WNPlayService.this;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O on; the builder below posts on this same
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("cn.sollelor.bigdays.WhiteNoisePlay", "White Noise Play", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
        //设置通知的点击行为
        Intent notificationIntent = new Intent(this, WNPlayService.class);
        notificationIntent.setAction("play_control");
        // Tapping the button delivers a "play_control" intent to onStartCommand, which toggles
        // playback.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationViews.setOnClickPendingIntent(R.id.play_button, pendingIntent);

        // The notification is posted on the channel created above, with the custom view inside the
        // system's decorated frame.
        notification = new NotificationCompat.Builder(this, "cn.sollelor.bigdays.WhiteNoisePlay")
                .setSmallIcon(R.mipmap.ic_launcher).setShowWhen(false)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(notificationViews).build();

        player = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        player.setAudioAttributes(audioAttributes);
        // Looping keeps the sound going until it is paused, reset or released.
        player.setLooping(true);
    }

    @Override
    public final void onDestroy() {
        // After release the player cannot be used again, so this must be the last use of it.
        player.release();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; a null intent or a null action changes
        // nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
        } else if (action.equals("play_control")) {
            if (player.isPlaying()) pausePlayback();
            else resumePlayback();
        } else {
            // The else branch calls equals on name, so these intents must carry a "name" extra.
            String title = intent.getStringExtra("title");
            String name = intent.getStringExtra("name");

            // Choosing the sound already loaded skips reloading, so current playback, or the
            // paused state, is left as it is.
            if (!name.equals(currentName)) {
                if (player.isPlaying()) player.stop();
                // reset returns the player to its idle state, which is the only state where
                // setDataSource is allowed.
                player.reset();
                player.setOnPreparedListener(new PreparedListener(this));

                try {
                    // openFd works only for assets stored uncompressed; otherwise it throws
                    // IOException and the catch branch runs.
                    AssetFileDescriptor afd = getAssets().openFd("white_noise/audios/" + name + ".m4a");
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // prepare is synchronous, so the prepared listener has run before the title is
                    // shown.
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The player was reset, so no name is current any more.
                    currentName = null;
                    return super.onStartCommand(intent, flags, startId);
                }
                currentName = name;

                notificationViews.setTextViewText(R.id.title_text, title);
                // The notification is reposted so that the changed title in the RemoteViews
                // becomes visible; id 1 is shared with pause and resume, so each call replaces the
                // same notification.
                startForeground(1, notification);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public final void pausePlayback() {
        // The guard turns a repeated pause into a no-op and leaves state and icon untouched.
        if (player.isPlaying()) {
            player.pause();
            playingState.setValue(false);
            notificationViews.setImageViewResource(R.id.play_button, R.drawable.play_48);
            // Reposting makes the new button icon visible.
            startForeground(1, notification);
        }
    }

    public final void resumePlayback() {
        if (!player.isPlaying()) {
            player.start();
            playingState.setValue(true);
            notificationViews.setImageViewResource(R.id.play_button, R.drawable.pause_48);
            startForeground(1, notification);
        }
    }
}
