/*
 * Leaves evaluate to subclasses. The arrays and the matrix are shared, so an evaluator serves one
 * animation at a time, and each frame overwrites what the last one handed back.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Base of a Matrix evaluator: scratch arrays for the nine values of the start and end matrices and
 * the matrix handed back, reused on every frame.
 */
public abstract class MatrixEvaluator implements TypeEvaluator {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix resultMatrix = new Matrix();
}
