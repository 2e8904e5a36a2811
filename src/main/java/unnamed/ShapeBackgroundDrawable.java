/*
 * Draws a filled rounded rect. State keeps the shape and colour, setFillColor changes the colour
 * and asks for a redraw, and draw turns each relative corner size into a radius for the current
 * bounds. Alpha and the colour filter go to the single fill paint.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with the shape of drawableState.shapeAppearance in the fill color for the
 * current state.
 */
public class ShapeBackgroundDrawable extends Drawable {

    public final State drawableState = new State();

    /**
     * Reused for every draw; its colour is reset from the state each time.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setFillColor(ColorStateList fillColor) {
        drawableState.fillColor = fillColor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        ColorStateList fillColor = drawableState.fillColor;
        // Nothing is drawn while no fill colour has been set.
        if (fillColor == null) {
            return;
        }
        // Picks the colour for the drawable's current state, falling back to the list's default
        // colour when no entry matches.
        fillPaint.setColor(fillColor.getColorForState(getState(), fillColor.getDefaultColor()));
        // Radii are recomputed from the current bounds on every draw, so relative corners follow
        // size changes. For example, percent 0.5 on a 100 by 40 rect gives radius 20, a pill
        // shape.
        RectF bounds = new RectF(getBounds());
        ShapeAppearance shape = drawableState.shapeAppearance;
        float topLeft = shape.topLeftCornerSize.getCornerSize(bounds);
        float topRight = shape.topRightCornerSize.getCornerSize(bounds);
        float bottomRight = shape.bottomRightCornerSize.getCornerSize(bounds);
        float bottomLeft = shape.bottomLeftCornerSize.getCornerSize(bounds);
        Path path = new Path();
        // addRoundRect takes x and y radius pairs clockwise from the top left, so each corner's
        // size is given twice to make circular corners.
        path.addRoundRect(bounds, new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because rounded corners and alpha leave pixels uncovered or only
        // partly covered.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * What the drawable draws: its shape and fill color.
     */
    public static final class State {
        public ShapeAppearance shapeAppearance = new ShapeAppearance();
        public ColorStateList fillColor;
    }
}
