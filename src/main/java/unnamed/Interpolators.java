package unnamed;

import android.animation.TimeInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Shared animation interpolators.
 */
public final class Interpolators {

    /**
     * Accelerates quickly and settles slowly, for elements moving within the screen.
     */
    public static final TimeInterpolator fastOutSlowIn = new FastOutSlowInInterpolator();
}
