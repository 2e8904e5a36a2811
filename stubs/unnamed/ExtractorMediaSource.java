package unnamed;

import android.net.Uri;
import android.os.Handler;

/**
 * Stand-in for the video player library's source of a file or http video (not served by any
 * registry): it keeps the video's URI and what it would read it with; it reads nothing.
 */
public class ExtractorMediaSource implements MediaSource {
    public final Uri uri;
    public final DefaultDataSourceFactory dataSourceFactory;
    public final DefaultExtractorsFactory extractorsFactory;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        // Handler and listener are dropped; the library reports load errors through them.
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }
}
