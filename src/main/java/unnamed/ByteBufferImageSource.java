/*
 * Lets an image header parser read orientation from an in-memory ByteBuffer: the buffer and array
 * pool given to the constructor are passed unchanged to the parser's getOrientation, whose result
 * or IOException is returned as is.
 */
package unnamed;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferImageSource implements OrientationReader {

    public final ByteBuffer buffer;

    public final ArrayPool arrayPool;

    public ByteBufferImageSource(ByteBuffer buffer, ArrayPool arrayPool) {
        this.buffer = buffer;
        this.arrayPool = arrayPool;
    }

    @Override
    public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
        return imageHeaderParser.getOrientation(this.buffer, this.arrayPool);
    }
}
