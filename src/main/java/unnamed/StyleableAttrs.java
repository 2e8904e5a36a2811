package unnamed;

import ir.elsarix.R;

/**
 * Attribute sets read by the project's own views.
 */
public final class StyleableAttrs {

    /**
     * CircularLayout's attributes; index 0 is orbitRadius.
     */
    public static final int[] circularLayout = R.styleable.CircularLayout;
}
