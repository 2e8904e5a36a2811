/*
 * Lets a Glide header parser read orientation from any image source that implements this.
 */
package unnamed;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

/**
 * An image source whose EXIF orientation a Glide header parser can read.
 */
public interface OrientationReader {

    int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
}
