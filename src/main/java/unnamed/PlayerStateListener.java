package unnamed;

/**
 * Only f reacts to events. Every other gt.a callback is empty.
 */
public class PlayerStateListener implements gt.a {
    public final WordVideoAdapter playerHost;

    public PlayerStateListener (WordVideoAdapter playerHost) {
        this.playerHost = playerHost;
    }

    @Override
    public void a(iz tracks, c10 selections) {

    }

    @Override
    public void b(tt timeline, Object manifest) {

    }

    @Override
    public void f(boolean playWhenReady, int playbackState) {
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
    public void c(ft parameters) {

    }

    @Override
    public void d(ot error) {

    }

    @Override
    public void e(boolean loading) {

    }

    @Override
    public void g() {

    }
}
