package unnamed;

/**
 * Stand-in for the video player library's selected tracks (not served by any registry), a type in
 * its listener's callbacks; the stand-in player never reports it.
 */
public class TrackSelectionArray {
}
