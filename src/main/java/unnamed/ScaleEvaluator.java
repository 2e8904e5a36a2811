/*
 * Supplies linear interpolation of Float scale values for a property animator.
 */
package unnamed;

import android.animation.TypeEvaluator;

/**
 * Interpolates a button's scale linearly between the start and end values.
 */
public class ScaleEvaluator implements TypeEvaluator<Float> {

    public final FloatingActionButtonImpl impl;

    public ScaleEvaluator(FloatingActionButtonImpl impl) {
        this.impl = impl;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // For example, fraction 0.25 going from 1 to 0 gives 1 + 0.25 * (0 - 1) = 0.75.
        return startValue + fraction * (endValue - startValue);
    }
}
