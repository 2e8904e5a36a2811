package unnamed;

/**
 * Stand-in for the video player library's track selector (not served by any registry); it
 * selects nothing.
 */
public class VideoTrackSelector {
}
