/*
 * Pager screen for white-noise sounds played by WNPlayService. onCreate both starts the service
 * and binds to it, so playback can continue after this screen unbinds in onDestroy. All page setup
 * waits for onServiceConnected, which builds the items over the bound service and restores the
 * page and play flag from the service's playingIndex and playingState. It then registers the page
 * listener and an observer on playingState tied to this activity's lifecycle. The fade animations
 * are loaded in onCreate for later use.
 */
package cn.sollelor.bigdays.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import adapter.WhiteNoisePagerAdapter;
import base.BaseActivity;
import app.callback.WhiteNoisePageListener;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.service.WNPlayService;
import app.ui.WhiteNoiseItem;
import app.observer.IndexedObserver;

import java.util.ArrayList;

public class WhiteNoiseActivity extends BaseActivity {
    /**
     * Empty until the service connects, when four items are added.
     */
    public final ArrayList<WhiteNoiseItem> items = new ArrayList<>();
    public TextView titleView;
    public ViewPager2 pager;
    public WNPlayService service;
    public ServiceConnection connection;

    public AlphaAnimation fadeInAnimation;
    public AlphaAnimation fadeOutAnimation;

    public Thread countdownThread;
    public int titleDelay;
    /**
     * Set to the item count, 4, once the service connects.
     */
    public int pageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_white_noise);

        titleView = findViewById(R.id.white_noise_title);

        Intent serviceIntent = new Intent(this, WNPlayService.class);
        startService(serviceIntent);

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast to WNPlayService.PlayBinder works only for a binder that service
                // returns within the same process.
                service = ((WNPlayService.PlayBinder) binder).service;

                pager = findViewById(R.id.white_noise_pager);
                items.add(new WhiteNoiseItem("下雨", "2", service, false));
                items.add(new WhiteNoiseItem("海浪", "1", service, true));
                items.add(new WhiteNoiseItem("下雨", "2", service, true));
                items.add(new WhiteNoiseItem("海浪", "1", service, false));
                pageCount = items.size();

                WhiteNoisePagerAdapter whiteNoisePagerAdapter = new WhiteNoisePagerAdapter(getSupportFragmentManager(), getLifecycle(), items);
                pager.setAdapter(whiteNoisePagerAdapter);
                // A negative playingIndex means nothing has been played yet, so the pager opens on
                // page 1.
                if (service.playingIndex >= 0) {
                    pager.setCurrentItem(service.playingIndex, false);
                    // Only the item at playingIndex gets its play flag set from the service.
                    boolean isPlaying = service.playingState.getValue();
                    if (isPlaying) {
                        items.get(service.playingIndex).setPlaying(true);
                    } else {
                        items.get(service.playingIndex).setPlaying(false);
                    }
                } else {
                    pager.setCurrentItem(1, false);
                }
                // Registered after setCurrentItem, so the initial jump is not reported to
                // WhiteNoisePageListener.
                pager.registerOnPageChangeCallback(new WhiteNoisePageListener(WhiteNoiseActivity.this));

                // The observer is tied to this activity's lifecycle and is removed when the
                // activity is destroyed.
                service.playingState.observe(WhiteNoiseActivity.this, new IndexedObserver(3, WhiteNoiseActivity.this));

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if needed. The earlier startService keeps it alive
        // after unbinding.
        bindService(serviceIntent, connection, BIND_AUTO_CREATE);

        fadeInAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        // Unbinding only drops this binding. The started service keeps running until it is
        // stopped.
        unbindService(connection);
        super.onDestroy();
    }
}
