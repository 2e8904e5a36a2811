package unnamed;

import android.content.Context;

/**
 * Stand-in for the video player library's renderers factory (not served by any registry): it
 * keeps its context and renders nothing.
 */
public class VideoRenderersFactory {
    public final Context context;

    public VideoRenderersFactory(Context context) {
        this.context = context;
    }
}
