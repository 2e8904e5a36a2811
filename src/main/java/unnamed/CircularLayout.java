/*
 * Places child views evenly on a circle around a center view by rewriting their ConstraintLayout
 * circle constraints, and paints itself on a white shape background with rounded corners. The
 * constructor inflates the center layout, builds the background and reads the orbit radius. When
 * inflation finishes, the children are arranged at once. Adding or removing a child instead posts
 * one deferred rearrangement to the view's handler. Children tagged "skip" and the center view
 * keep the constraints they already have.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.elsarix.R;

public class CircularLayout extends ConstraintLayout {

    /**
     * Each add and remove posts this one shared instance, so removeCallbacks can drop a pending
     * run before posting again, and a burst of changes collapses into one arrangement.
     */
    public final Runnable updateRunnable;
    public ShapeBackgroundDrawable shapeDrawable;
    public int radius;

    public CircularLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularLayout(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context)
                .inflate(R.layout.circular_layout, this);

        shapeDrawable = new ShapeBackgroundDrawable();
        // The same 0.5 relative size goes on all four corners. The rebuilt appearance then
        // replaces the drawable's own, and invalidateSelf redraws it.
        RelativeCornerSize shapeRadius = new RelativeCornerSize(0.5f);
        ShapeAppearance shapeAppearance = shapeDrawable.drawableState.shapeAppearance;
        ShapeAppearance.Builder builder = new ShapeAppearance.Builder(shapeAppearance);
        builder.topLeftCornerSize = shapeRadius;
        builder.topRightCornerSize = shapeRadius;
        builder.bottomRightCornerSize = shapeRadius;
        builder.bottomLeftCornerSize = shapeRadius;
        ShapeAppearance shapeAppearanceModel = builder.build();
        shapeDrawable.drawableState.shapeAppearance = shapeAppearanceModel;
        shapeDrawable.invalidateSelf();

        shapeDrawable.setFillColor(ColorStateList.valueOf(Color.WHITE));
        setBackground(shapeDrawable);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                StyleableAttrs.circularLayout,
                defStyleAttr,
                0
        );

        // The orbit radius in pixels; 0 when unset.
        radius = typedArray.getDimensionPixelSize(R.styleable.CircularLayout_orbitRadius, 0);

        updateRunnable = new Runnable() {
            @Override
            public void run() {
                arrangeChildren();
            }
        };

        typedArray.recycle();
    }

    /**
     * Changes the shape's fill color rather than replacing the background, so the rounded drawable
     * stays in place.
     */
    @Override
    public void setBackgroundColor(int color) {
        shapeDrawable.setFillColor(ColorStateList.valueOf(color));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        arrangeChildren();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // getHandler returns null while the view is detached; in that case no rearrangement is
        // scheduled.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Constraint entries are keyed by view id, so a child without an id gets a generated one
        // before it can be placed.
        if (child.getId() == View.NO_ID) {
            child.setId(View.generateViewId());
        }

        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }

    /**
     * Counts the skipped children, clones the current constraints, and gives each remaining child
     * a circle constraint on the center view at the shared radius with an increasing angle, then
     * applies the set.
     */
    public void arrangeChildren() {
        final int childCount = getChildCount();
        float angle = 0;
        // Starting at 1 takes the unplaced center view out of the divisor too. Example: 5
        // children, one of them the center and one tagged "skip", give skipCount 2, a step of
        // 360/3 = 120, and angles 0, 120 and 240.
        int skipCount = 1;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if ("skip".equals(child.getTag())) {
                skipCount++;
            }
        }
        Constraints constraintSet = new Constraints();
        constraintSet.cloneFrom(this);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // The center point view and skipped children are not placed
            if (child.getId() == R.id.circle_center || "skip".equals(child.getTag())) {
                continue;
            }
            int id = child.getId();
            // A child that has no entry in the cloned set gets a new one here, before its layout
            // is edited.
            if (!constraintSet.entries.containsKey(id)) {
                constraintSet.entries.put(id, new Constraints.Entry());
            }
            // Place the child on a circle around the center point
            Constraints.Layout layout = constraintSet.entries.get(id).layout;
            layout.circleConstraint = R.id.circle_center;
            layout.circleRadius = radius;
            layout.circleAngle = angle;
            angle += 360f / (childCount - skipCount);
        }
        // Writes the edited constraints back to the children, clears the stored constraint set and
        // requests a layout pass so the new positions take effect.
        constraintSet.applyTo(this, true);
        setConstraintSet(null);
        requestLayout();
    }

}
