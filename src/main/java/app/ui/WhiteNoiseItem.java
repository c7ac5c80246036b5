/*
 * A page fragment that ties its play icon to the playing flag and, when loadOnShow is set, starts
 * WNPlayService with its title and sound id each time it resumes. The flag is what counts:
 * setPlaying records it even before the view exists, and onCreateView applies it once the icon is
 * found, so a flag set early still shows.
 */
package app.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.callback.DispatchClickListener;
import cn.sollelor.bigdays.R;
import cn.sollelor.bigdays.service.WNPlayService;

/**
 * One page of the white-noise pager. When it is shown it sends its sound to WNPlayService (the
 * pager's two loop clones at the ends don't: loadOnShow is false for them); a tap pauses or
 * resumes (DispatchClickListener 7), and the play icon shows while paused.
 */
public class WhiteNoiseItem extends Fragment {
    public final String title;
    public final String soundId;
    public final WNPlayService playService;
    public final boolean loadOnShow;
    /**
     * The service's player, read each time the page resumes; it stays null until then and is never
     * set when loadOnShow is false.
     */
    public MediaPlayer mediaPlayer;
    public View playIcon;
    public boolean playing;

    public WhiteNoiseItem(String title, String soundId, WNPlayService playService, boolean loadOnShow) {
        this.title = title;
        this.soundId = soundId;
        this.playService = playService;
        this.loadOnShow = loadOnShow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_white_noise_player, container, false);
        playIcon = view.findViewById(R.id.image);
        view.findViewById(R.id.playBtn).setOnClickListener(new DispatchClickListener(7, this));
        setPlaying(playing);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadOnShow) {
            mediaPlayer = playService.player;
            Intent intent = new Intent(requireContext(), WNPlayService.class).setAction("play");
            // ViewPager2 resumes only the page on screen, so each swipe onto a loading page sends
            // its sound again with action play.
            requireContext().startService(intent.putExtra("title", title).putExtra("name", soundId));
        }
    }

    /** Shows the play icon while paused and hides it while playing. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        // The icon is null before onCreateView runs, so until then only the flag changes.
        if (playIcon != null) {
            playIcon.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
    }
}
