package unnamed;

import android.content.Context;

/**
 * Stand-in for the video player library's file-or-http data source factory (not served by any
 * registry): it keeps its context and user agent only.
 */
public class DefaultDataSourceFactory {
    public final Context context;
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        // The library's factory builds data sources from these.
        this.context = context;
        this.userAgent = userAgent;
    }
}
