package unnamed;

import java.util.ArrayList;

/**
 * Stand-in for the video player library's player (not served by any registry). It renders
 * nothing: it keeps the prepared source, whether it should play, and its state (1 idle,
 * 2 buffering, 3 ready), and tells its listeners each time the state or play flag changes.
 * prepare goes through buffering to ready at once.
 */
public class ExoPlayer {

    /**
     * Stand-in for the player's event listener. onPlayerStateChanged is called with
     * (playWhenReady, state) on each change; the others are never called by the stand-in.
     */
    public interface EventListener {
        void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlaybackParametersChanged(PlaybackParameters parameters);

        void onPlayerError(ExoPlaybackException error);

        void onLoadingChanged(boolean loading);

        void onPositionDiscontinuity();
    }

    public final ArrayList<EventListener> listeners = new ArrayList<>();
    public MediaSource source = null;
    public boolean playWhenReady = false;
    /**
     * Never reaches the library's ended state, 4.
     */
    public int playbackState = 1;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        this.source = source;
        changeState(2);
        changeState(3);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    /**
     * Back to idle; the source is dropped, as a stopped player needs a new prepare.
     */
    public void stop() {
        source = null;
        changeState(1);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void changeState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
