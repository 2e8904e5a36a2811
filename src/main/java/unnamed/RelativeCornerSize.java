/*
 * Turns a relative corner size into pixels for the given bounds.
 */
package unnamed;

import android.graphics.RectF;

/**
 * A corner radius given as a fraction of the shorter side of the shape's bounds; 0.5 rounds fully.
 */
public final class RelativeCornerSize {

    public final float percent;

    public RelativeCornerSize(float percent) {
        this.percent = percent;
    }

    public float getCornerSize(RectF bounds) {
        // For example, 0.25 on a 200 by 80 rect gives 0.25 * 80 = 20.
        return percent * Math.min(bounds.width(), bounds.height());
    }
}
