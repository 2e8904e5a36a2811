/*
 * Lets an animator read and write an ImageView's image matrix, so a Matrix-valued animation can
 * drive it.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

/**
 * The image matrix of an ImageView as an animatable property.
 */
public class ImageMatrixProperty extends Property<ImageView, Matrix> {

    public ImageMatrixProperty() {
        // The name only labels the property; reads and writes go through get and set.
        super(Matrix.class, "imageMatrixProperty");
    }

    @Override
    public Matrix get(ImageView view) {
        return view.getImageMatrix();
    }

    @Override
    public void set(ImageView view, Matrix matrix) {
        view.setImageMatrix(matrix);
    }
}
