package unnamed;

/**
 * Stand-in for the video player library's media source (not served by any registry): what a
 * player is prepared with.
 */
public interface MediaSource {
}
