package unnamed;

/**
 * Stand-in for the video player library's bandwidth meter (not served by any registry); it
 * measures nothing.
 */
public class VideoBandwidthMeter {
}
