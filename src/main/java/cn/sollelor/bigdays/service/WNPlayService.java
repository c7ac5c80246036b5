package cn.sollelor.bigdays.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.lifecycle.MutableLiveData;

import api28.NotificationCompatApi28;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api29.NotificationCompatApi29;

import cn.sollelor.bigdays.R;

import listener.PreparedListener;

import notifycompat.NotificationAction;
import notifycompat.NotificationBuilder;
import notifycompat.NotificationStyleHandler;
import notifycompat.NotificationStyle;
import notifycompat.ActionExtrasHolder;
import notifycompat.PeopleLists;
import notifycompat.Person;

/*播放或暂停白噪声音频*/

public class WNPlayService extends Service {

    public MediaPlayer player;
    public Notification notification;
    public RemoteViews notificationViews;
    public String currentName;

    /**
     * The index starts at -1, meaning no item.
     */
    public int playingIndex = -1;

    /**
     * Starts false and changes only on an actual pause or resume, so observers follow the real
     * player state.
     */
    public final MutableLiveData<Boolean> playingState = new MutableLiveData<>(false);

    /**
     * Handed to bound clients so they can call the service directly.
     */
    public final class PlayBinder extends Binder {

        public final WNPlayService service = WNPlayService.this;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        int sdk = Build.VERSION.SDK_INT;
        // On API 26+ the notification channel has to exist before the notification is posted; low
        // importance keeps it silent.
        if (sdk >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("cn.sollelor.bigdays.WhiteNoisePlay", "White Noise Play", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
        //设置通知的点击行为
        Intent notificationIntent = new Intent(this, WNPlayService.class);
        // Tapping the play button sends "play_control" back to this service, and onStartCommand
        // treats it as a play/pause toggle.
        notificationIntent.setAction("play_control");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.play_button, pendingIntent);

        NotificationBuilder builder = new NotificationBuilder(this);
        Notification template = builder.notification;
        // small notification icon
        template.icon = 2131558400;
        builder.showWhen = false;
        NotificationStyle style = new NotificationStyleHandler();
        // The style is attached only once, and setBuilder links it back so it can later read the
        // builder's content view.
        if (builder.style != style) {
            builder.style = style;
            style.setBuilder(builder);
        }
        builder.contentView = notificationViews;

        // Build the platform notification from the compat builder
        new ArrayList<>();
        Bundle platformExtras = new Bundle();
        Context context = builder.context;
        String channelId = builder.channelId;
        // The constructor that takes a channel ID exists only on API 26+.
        Notification.Builder platformBuilder = sdk >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Flag bits are the platform Notification.FLAG_* values: 2 ongoing, 8 only alert once,
        // 0x10 auto cancel, 0x80 high priority.
        platformBuilder.setWhen(template.when).setSmallIcon(template.icon, template.iconLevel).setContent(template.contentView)
                .setTicker(template.tickerText, null).setVibrate(template.vibrate)
                .setLights(template.ledARGB, template.ledOnMS, template.ledOffMS)
                .setOngoing((template.flags & 2) != 0).setOnlyAlertOnce((template.flags & 8) != 0)
                .setAutoCancel((template.flags & 0x10) != 0).setDefaults(template.defaults).setContentTitle(null)
                .setContentText(null).setContentInfo(null).setContentIntent(null).setDeleteIntent(template.deleteIntent)
                .setFullScreenIntent(null, (template.flags & 0x80) != 0).setLargeIcon((Bitmap) null).setNumber(0)
                .setProgress(0, 0, false);
        platformBuilder.setSubText(null).setUsesChronometer(false).setPriority(0);
        for (NotificationAction action : builder.actions) {
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, null, null);
            Bundle actionExtras = new Bundle();
            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
            // Each platform setter is guarded by the API level that added it, and the action
            // extras carry the same values for older versions.
            if (sdk >= 24) {
                actionBuilder.setAllowGeneratedReplies(false);
            }
            actionExtras.putInt("android.support.action.semanticAction", 0);
            if (sdk >= 28) {
                NotificationCompatApi28.applySemanticAction(actionBuilder);
            }
            if (sdk >= 29) {
                NotificationCompatApi29.applyContextual(actionBuilder);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", false);
            actionBuilder.addExtras(actionExtras);
            platformBuilder.addAction(actionBuilder.build());
        }
        Bundle extras = builder.extras;
        if (extras != null) {
            platformExtras.putAll(extras);
        }
        RemoteViews contentView = builder.contentView;
        platformBuilder.setShowWhen(builder.showWhen);
        platformBuilder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
        platformBuilder.setCategory(null).setColor(0).setVisibility(0).setPublicVersion(null)
                .setSound(template.sound, template.audioAttributes);
        ArrayList<Person> persons = builder.persons;
        ArrayList<String> people = builder.people;
        List personNames = people;
        // Below API 28 Person objects cannot be given to the platform, so their names are merged
        // into the plain people list; on 28+ they are added separately further down.
        if (sdk < 28) {
            personNames = PeopleLists.merge(PeopleLists.names(persons), people);
        }
        if (personNames != null && !personNames.isEmpty()) {
            for (String person : (List<String>) personNames) {
                platformBuilder.addPerson(person);
            }
        }
        ArrayList<NotificationAction> invisibleActions = builder.invisibleActions;
        // Invisible actions are stored in the "android.car.EXTENSIONS" bundle under their index
        // ("0", "1", ...). The builder's bundle and a separate copy in platformExtras both get
        // them, because only the copy is applied below API 24.
        if (invisibleActions.size() > 0) {
            Bundle carExtensions = builder.getExtras().getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle actionBundles = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                String key = Integer.toString(index);
                NotificationAction action = invisibleActions.get(index);
                Object lock = ActionExtrasHolder.lock;
                Bundle actionBundle = new Bundle();
                actionBundle.putInt("icon", 0);
                actionBundle.putCharSequence("title", null);
                actionBundle.putParcelable("actionIntent", null);
                Bundle actionBundleExtras = new Bundle();
                actionBundleExtras.putBoolean("android.support.allowGeneratedReplies", false);
                actionBundle.putBundle("extras", actionBundleExtras);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", false);
                actionBundle.putInt("semanticAction", 0);
                actionBundles.putBundle(key, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", actionBundles);
            carExtensionsCopy.putBundle("invisible_actions", actionBundles);
            builder.getExtras().putBundle("android.car.EXTENSIONS", carExtensions);
            platformExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        RemoteViews bigContentView = null;
        // On API 24+ the builder's extras are used directly; platformExtras is applied only on the
        // older path.
        if (sdk >= 24) {
            platformBuilder.setExtras(builder.extras).setRemoteInputHistory((CharSequence[]) null);
            RemoteViews customView = builder.contentView;
            if (customView != null) {
                platformBuilder.setCustomContentView(customView);
            }
        }
        if (sdk >= 26) {
            platformBuilder.setBadgeIconType(0).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L)
                    .setGroupAlertBehavior(0);
            // Once a channel ID is set, sound, defaults, lights and vibration come from the
            // channel, so the per-notification values are cleared.
            if (!TextUtils.isEmpty(channelId)) {
                platformBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdk >= 28) {
            for (Person person : persons) {
                NotificationCompatApi28.addPerson(platformBuilder, Person.toPlatformPerson());
            }
        }
        if (sdk >= 29) {
            NotificationCompatApi29.setAllowSystemActions(platformBuilder, builder.allowSystemActions);
            NotificationCompatApi29.clearBubbleMetadata(platformBuilder);
        }
        NotificationStyle currentStyle = builder.style;
        // On API 24+ the system draws the frame around the custom view; below 24 the handler
        // builds the RemoteViews itself.
        if (currentStyle != null && sdk >= 24) {
            platformBuilder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
        RemoteViews customContentView = null;
        if (currentStyle != null) {
            NotificationStyleHandler handler = (NotificationStyleHandler) currentStyle;
            RemoteViews views;
            if (sdk < 24 && (views = handler.builder.contentView) != null) {
                customContentView = handler.createRemoteViews(views, false);
            }
        }
        Notification built;
        if (sdk >= 24) {
            built = platformBuilder.build();
        } else {
            platformBuilder.setExtras(platformExtras);
            built = platformBuilder.build();
            if (contentView != null) {
                built.contentView = contentView;
            }
        }
        // Uses the handler-built view below API 24, otherwise the builder's content view, which is
        // notificationViews, so later edits to it reach this notification.
        if (customContentView == null) {
            customContentView = builder.contentView;
        }
        if (customContentView != null) {
            built.contentView = customContentView;
        }
        if (currentStyle != null) {
            NotificationStyleHandler handler = (NotificationStyleHandler) currentStyle;
            if (sdk < 24) {
                RemoteViews views = handler.builder.contentView;
                if (views != null) {
                    bigContentView = handler.createRemoteViews(views, true);
                }
            }
            if (bigContentView != null) {
                built.bigContentView = bigContentView;
            }
        }
        if (currentStyle != null) {
            Bundle builtExtras = built.extras;
            if (builtExtras != null) {
                // Records the style class name so androidx code can recognise the template from
                // the built notification.
                builtExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                        "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle");
            }
        }
        notification = built;

        player = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        player.setAudioAttributes(audioAttributes);
        // Looping keeps a single noise track playing until it is paused or replaced.
        player.setLooping(true);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
        } else if (action.equals("play_control")) {
            if (player.isPlaying()) pausePlayback();
            else resumePlayback();
        } else {
            String title = intent.getStringExtra("title");
            String name = intent.getStringExtra("name");

            // The same name leaves playback as it is. A new name stops and resets the player and
            // loads "white_noise/audios/<name>.m4a".
            if (!name.equals(currentName)) {
                if (player.isPlaying()) player.stop();
                player.reset();
                player.setOnPreparedListener(new PreparedListener(this));

                try {
                    AssetFileDescriptor afd = getAssets().openFd("white_noise/audios/" + name + ".m4a");
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return super.onStartCommand(intent, flags, startId);
                }
                // Set only after prepare succeeds, so a failed load is tried again the next time
                // the same name arrives.
                currentName = name;

                notificationViews.setTextViewText(R.id.title_text, title);
                // notificationViews is changed in place and appears only when the notification is
                // posted again; id 1 is reused everywhere so each post replaces the last.
                startForeground(1, notification);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public final void pausePlayback() {
        // Does nothing if already paused, so state, icon and notification change only on a real
        // transition.
        if (player.isPlaying()) {
            player.pause();
            playingState.i(false);
            notificationViews.setImageViewResource(R.id.play_button, R.drawable.play_48);
            startForeground(1, notification);
        }
    }

    public final void resumePlayback() {
        // Does nothing if already playing; on start the button switches to the pause icon.
        if (!player.isPlaying()) {
            player.start();
            playingState.i(true);
            notificationViews.setImageViewResource(R.id.play_button, R.drawable.pause_48);
            startForeground(1, notification);
        }
    }
}
