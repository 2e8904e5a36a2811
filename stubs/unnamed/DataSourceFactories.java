package unnamed;

/**
 * Stand-in for the video player library's data source factories (not served by any registry).
 */
public class DataSourceFactories {

    /**
     * Stand-in: a factory that keeps the bandwidth meter it is given.
     */
    public static class Factory {
        public final VideoBandwidthMeter bandwidthMeter;

        public Factory(VideoBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
