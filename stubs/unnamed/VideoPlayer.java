package unnamed;

/**
 * Stand-in for the video player library's ready-made video player (not served by any registry):
 * it holds the plain player (player, see ExoPlayer) and a playback handle that records whether the
 * player holds the playback; it renders nothing.
 */
public class VideoPlayer {
    public final VideoRenderersFactory renderersFactory;
    public final DataSourceFactory sourceFactory;
    public final VideoTrackSelector trackSelector;
    public final ExoPlayer player = new ExoPlayer();
    public final PlaybackHandle playbackHandle = new PlaybackHandle();
    public boolean released = false;

    public VideoPlayer(VideoRenderersFactory renderersFactory, DataSourceFactory sourceFactory,
                       VideoTrackSelector trackSelector) {
        this.renderersFactory = renderersFactory;
        this.sourceFactory = sourceFactory;
        this.trackSelector = trackSelector;
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
        released = true;
    }

    /**
     * Stand-in: whether the player holds the playback (true until set otherwise).
     */
    public static class PlaybackHandle {
        public boolean active = true;

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
