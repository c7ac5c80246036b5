/*
 * Holds the service and, when a player reports it is prepared, calls the service's resumePlayback;
 * the mp argument itself is not read.
 */
package listener;

import android.media.MediaPlayer;

import cn.sollelor.bigdays.service.WNPlayService;

/** Starts a white-noise track once WNPlayService has loaded it. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final WNPlayService service;

    public PreparedListener(WNPlayService service) {
        this.service = service;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        service.resumePlayback();
    }
}
