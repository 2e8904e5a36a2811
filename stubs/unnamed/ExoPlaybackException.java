package unnamed;

/**
 * Stand-in for the video player library's playback error (not served by any registry), a type in
 * its listener's callbacks; the stand-in player never reports it.
 */
public class ExoPlaybackException extends Exception {
}
