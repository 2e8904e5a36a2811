package unnamed;

/**
 * Only onPlayerStateChanged reacts to events. Every other ExoPlayer.EventListener callback is
 * empty.
 */
public class PlayerStateListener implements ExoPlayer.EventListener {
    public final WordVideoAdapter playerHost;

    public PlayerStateListener (WordVideoAdapter playerHost) {
        this.playerHost = playerHost;
    }

    @Override
    public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Once playback is requested and the state is 3, stop, release and drop the host's
        // MediaPlayer.
        if (playWhenReady && playbackState == 3) {
            if (playerHost.mediaPlayer != null) {
                playerHost.mediaPlayer.stop();
                playerHost.mediaPlayer.release();
                // Cleared after stopping so a repeated call with the same state skips the stop.
                playerHost.mediaPlayer = null;
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }
}
