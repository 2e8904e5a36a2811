package unnamed;

/**
 * Stand-in for the video player library's container readers (not served by any registry); it
 * reads nothing.
 */
public class DefaultExtractorsFactory {
}
