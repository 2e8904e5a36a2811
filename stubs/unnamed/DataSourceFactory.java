package unnamed;

/**
 * Stand-in for the video player library's data source factory (not served by any registry): it
 * keeps the factory it is built from and opens nothing.
 */
public class DataSourceFactory {
    public final DataSourceFactories.Factory factory;

    public DataSourceFactory(DataSourceFactories.Factory factory) {
        this.factory = factory;
    }
}
