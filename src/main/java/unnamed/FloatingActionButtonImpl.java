/*
 * Drives a floating action button's elevation and show/hide motion. A state list animator maps
 * drawable state sets to short value animators. setStateListState picks the first matching set,
 * cancels the previous match's animator and starts the new one. createMotionAnimator builds one
 * set that animates alpha, scale and the icon matrix using a motion spec's named timings. Shadow
 * padding comes from elevation plus the pressed translation. The visibility queries combine the
 * button's current visibility with animState.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

public class FloatingActionButtonImpl {

    /**
     * Shared interpolator used by every state animator that createValueAnimator builds.
     */
    public static final TimeInterpolator interpolator =
            Interpolators.fastOutSlowIn;
    public static final int[] pressedEnabledStateSet = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] hoveredFocusedEnabledStateSet = {
            android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled
    };
    public static final int[] focusedEnabledStateSet = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] hoveredEnabledStateSet = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] enabledStateSet = {android.R.attr.state_enabled};
    public static final int[] emptyStateSet = new int[0];


    public ShapeAppearance shapeAppearance;

    /**
     * When false, calculatePadding reserves no room for a shadow.
     */
    public boolean shadowEnabled = true;
    /**
     * Resting elevation, plus the extra Z offsets for the hovered/focused and pressed states; the
     * translation listeners and calculatePadding read these.
     */
    public float elevation;
    public float hoveredTranslationZ;
    public float pressedTranslationZ;


    public Animator currentAnimator;

    /**
     * The icon-matrix evaluator sets this to the current fraction during a motion animation, and
     * setImageMatrixScale sets it directly.
     */
    public float imageMatrixScale = 1f;
    public float rotation;

    public final FloatingActionButton fab;
    public final ShadowViewDelegate shadowViewDelegate;
    public final StateListAnimator stateListAnimator;

    public MotionSpec showMotionSpec;
    public MotionSpec hideMotionSpec;
    public MotionSpec defaultShowMotionSpec;
    public MotionSpec defaultHideMotionSpec;

    /**
     * 0 means no show/hide animation is running; the visibility queries treat 1 as hiding and 2 as
     * showing.
     */
    public int animState = 0;

    public ArrayList<Animator.AnimatorListener> showListeners;
    public ArrayList<Animator.AnimatorListener> hideListeners;
    /**
     * May be null; the dispatch methods then notify no one.
     */
    public ArrayList<ShadowStateListener> shadowStateListeners;

    /**
     * Makes calculatePadding and isSizeValid also take the button's size dimension into account.
     */
    public boolean compatPadding;

    public ViewTreeObserver.OnPreDrawListener preDrawListener;


    public FloatingActionButtonImpl(
            FloatingActionButton view,
            ShadowViewDelegate shadowViewDelegate) {
        fab = view;
        this.shadowViewDelegate = shadowViewDelegate;

        // Tuples are matched in insertion order, so the order below matters. Pressed wins over
        // hovered or focused. The enabled set catches every other enabled state. The empty set
        // matches any state, so it catches everything without state_enabled.
        stateListAnimator = new StateListAnimator();

        // Elevate with translationZ when pressed, focused, or hovered
        stateListAnimator.addState(pressedEnabledStateSet, createValueAnimator(new PressedTranslationListener()));
        stateListAnimator.addState(hoveredFocusedEnabledStateSet, createValueAnimator(new HoveredTranslationListener()));
        stateListAnimator.addState(focusedEnabledStateSet, createValueAnimator(new HoveredTranslationListener()));
        stateListAnimator.addState(hoveredEnabledStateSet, createValueAnimator(new HoveredTranslationListener()));
        // Reset back to elevation by default
        stateListAnimator.addState(enabledStateSet, createValueAnimator(new ResetElevationListener()));

        // Animate to zero translation when disabled
        stateListAnimator.addState(emptyStateSet, createValueAnimator(new ZeroTranslationListener()));

        // Captures the button's rotation at construction; updateLayerType decides from this value.
        rotation = fab.getRotation();
    }

    /**
     * Builds an AnimatorSet that plays together animators taking the button's alpha to opacity and
     * both scale axes to scale, plus an icon-matrix animator. Each animator takes its timing from
     * the spec entry named opacity, scale or iconScale.
     */
    public final AnimatorSet createMotionAnimator(
            MotionSpec spec, float opacity, float scale, float translationY) {
        ArrayList<Animator> animators = new ArrayList<>();

        ObjectAnimator opacityAnimator = ObjectAnimator.ofFloat(fab, View.ALPHA, opacity);
        spec.getTiming("opacity").apply(opacityAnimator);
        animators.add(opacityAnimator);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(fab, View.SCALE_X, scale);
        spec.getTiming("scale").apply(scaleXAnimator);
        // Only on API 26 do the scale animators use ScaleEvaluator.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            scaleXAnimator.setEvaluator(new ScaleEvaluator(this));
        }
        animators.add(scaleXAnimator);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(fab, View.SCALE_Y, scale);
        spec.getTiming("scale").apply(scaleYAnimator);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            scaleYAnimator.setEvaluator(new ScaleEvaluator(this));
        }
        animators.add(scaleYAnimator);

        // imageMatrix is reset and a copy is passed as the single value. ObjectAnimator then reads
        // the start from the property and animates toward that identity copy.
        imageMatrix.reset();
        fab.getDrawable();
        ObjectAnimator imageMatrixAnimator =
                ObjectAnimator.ofObject(fab, new ImageMatrixProperty(), new MatrixEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        Matrix startMatrix = (Matrix) startValue;
                        Matrix endMatrix = (Matrix) endValue;

                        imageMatrixScale = fraction;
                        startMatrix.getValues(startValues);
                        endMatrix.getValues(endValues);
                        for (int i = 0; i < 9; i++) {
                            float diff = endValues[i] - startValues[i];
                            endValues[i] = startValues[i] + (fraction * diff);
                        }
                        resultMatrix.setValues(endValues);
                        return resultMatrix;
                    }
                }, new Matrix(imageMatrix));
        spec.getTiming("iconScale").apply(imageMatrixAnimator);
        animators.add(imageMatrixAnimator);

        AnimatorSet set = new AnimatorSet();
        CryptoUtil.playTogether(set, animators);
        return set;
    }

    /**
     * Each state animator runs from 0 to 1 over 100 ms. The listener receives both the lifecycle
     * callbacks and the per-frame updates.
     */
    public final ValueAnimator createValueAnimator(BaseAnimationListener listener) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(interpolator);
        animator.setDuration(100L);
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        animator.setFloatValues(0.0F, 1.0F);
        return animator;
    }

    public float getElevation() {
        return elevation;
    }

    /**
     * end() jumps the running state animator to its final value, unlike the cancel() used on state
     * changes. Clearing the reference leaves a later state change nothing to cancel.
     */
    public void cancelAnimations() {
        StateListAnimator stateListAnimator = this.stateListAnimator;
        ValueAnimator runningAnimator = stateListAnimator.runningAnimator;
        if (runningAnimator != null) {
            runningAnimator.end();
            stateListAnimator.runningAnimator = null;
        }
    }

    /**
     * Finds the first tuple whose spec matches the given state. Only when that match differs from
     * the last one is the running animator cancelled and the new match's animator started, so
     * repeating the same state restarts nothing. A null match clears lastMatch and starts nothing.
     */
    public void setStateListState(int[] state) {
        StateListAnimator stateListAnimator = this.stateListAnimator;
        int size = stateListAnimator.tuples.size();
        StateListAnimator.Tuple match = null;
        for (int i = 0; i < size; i++) {
            StateListAnimator.Tuple tuple = stateListAnimator.tuples.get(i);
            if (StateSet.stateSetMatches(tuple.specs, state)) {
                match = tuple;
                break;
            }
        }
        StateListAnimator.Tuple lastMatch = stateListAnimator.lastMatch;
        if (match != lastMatch) {
            // Cancel the animation of the previously matched state
            if (lastMatch != null) {
                ValueAnimator runningAnimator = stateListAnimator.runningAnimator;
                if (runningAnimator != null) {
                    runningAnimator.cancel();
                    stateListAnimator.runningAnimator = null;
                }
            }
            stateListAnimator.lastMatch = match;
            if (match != null) {
                (stateListAnimator.runningAnimator = match.animator).start();
            }
        }
    }

    /**
     * Records the scale and applies a freshly reset, identity matrix to the button's image.
     */
    public final void setImageMatrixScale(float scale) {
        imageMatrixScale = scale;
        Matrix matrix = imageMatrix;
        matrix.reset();
        fab.getDrawable();
        fab.setImageMatrix(matrix);
    }

    public void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ,
                                    float pressedTranslationZ) {
        updateBackground();
        throw null;
    }


    public final void updateBackground() {
        Rect shadowRect = this.shadowPadding;
        calculatePadding(shadowRect);
        int left = shadowRect.left;
        int top = shadowRect.top;
        int right = shadowRect.right;
        int bottom = shadowRect.bottom;
        Preconditions.checkNotNull(null, "Didn't initialize content background");
        if (isShadowSupported()) {
            InsetDrawable insetDrawable =
                    new InsetDrawable(null, left, top, right, bottom);
            FloatingActionButton.ShadowDelegateImpl delegate = (FloatingActionButton.ShadowDelegateImpl) shadowViewDelegate;
            FloatingActionButton.setButtonBackground(delegate.button, insetDrawable);
        } else {
            Objects.requireNonNull((FloatingActionButton.ShadowDelegateImpl) shadowViewDelegate);
        }
        Objects.requireNonNull(((FloatingActionButton.ShadowDelegateImpl) shadowViewDelegate).button);
        throw null;
    }

    public void setBackgroundTintList(ColorStateList tint) {
    }

    public void onCompatShadowChanged() {
    }

    /**
     * Calls onHidden on each registered shadow state listener, in list order.
     */
    public void dispatchHidden() {
        ArrayList<ShadowStateListener> listeners = this.shadowStateListeners;
        if (listeners != null) {
            for (ShadowStateListener listener : listeners) {
                listener.onHidden();
            }
        }
    }

    /**
     * Same as dispatchHidden, but calls onShown.
     */
    public void dispatchShown() {
        ArrayList<ShadowStateListener> listeners = this.shadowStateListeners;
        if (listeners != null) {
            for (ShadowStateListener listener : listeners) {
                listener.onShown();
            }
        }
    }

    /**
     * Acts only on API 19. A rotation that is not a multiple of 90 moves the button to a software
     * layer, and a right-angle rotation moves it back to no layer. Example: 45 degrees gives a
     * software layer, 180 gives none. The layer type is set only when it differs from the current
     * one.
     */
    public void updateLayerType() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (rotation % 90 != 0) {
                if (fab.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                    fab.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } else {
                if (fab.getLayerType() != View.LAYER_TYPE_NONE) {
                    fab.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }

    /**
     * Reusable scratch objects: updateBackground passes shadowPadding to calculatePadding, and
     * imageMatrix is reset and reused for the icon.
     */
    public final Rect shadowPadding = new Rect();
    public final RectF shapeBounds = new RectF();
    public final RectF tmpRectF = new RectF();
    public final Matrix imageMatrix = new Matrix();

    /**
     * Uses the ceiling of elevation plus pressedTranslationZ for left and right, and the ceiling
     * of 1.5 times that for top and bottom, each floored at hPadding. Example: with compatPadding
     * off, elevation 6 and pressed 6 give 12 on each side and 18 on top and bottom.
     */
    public void calculatePadding(Rect padding) {
        int hPadding = compatPadding ? (0 - fab.getSizeDimension()) / 2 : 0;

        // Without shadows there is no shadow padding
        float maxShadowSize = shadowEnabled ? getElevation() + pressedTranslationZ : 0;

        int hOffset = Math.max(hPadding, (int) Math.ceil(maxShadowSize));
        int vOffset = Math.max(hPadding, (int) Math.ceil(maxShadowSize * 1.5f));

        padding.set(hOffset, vOffset, hOffset, vOffset);
    }

    /**
     * Returns whether shadow is supported.
     */
    public boolean isShadowSupported() {
        return true;
    }



    public boolean isOrWillBeShown() {
        if (fab.getVisibility() != View.VISIBLE) {
            // If we not currently visible, return true if we are animating to be visible
            return animState == 2;
        } else {
            // Otherwise if we're visible, return true if we're not animating to be hidden
            return animState != 1;
        }
    }

    /**
     * For any visibility and animState this returns exactly the negation of isOrWillBeShown.
     */
    public boolean isOrWillBeHidden() {
        if (fab.getVisibility() == View.VISIBLE) {
            // If we currently visible, return true if we are animating to be hidden
            return animState == 1;
        } else {
            // Otherwise if we're hidden, return true if we're not animating to be shown
            return animState != 2;
        }
    }

    /**
     * A view shown in edit mode, as in a layout preview, counts as not laid out.
     */
    public final boolean isLaidOutAndNotInEditMode() {
        return ViewUtils.isLaidOut(fab) && !fab.isInEditMode();
    }

    /**
     * Checked only when compatPadding is on; the size dimension must then be non-negative.
     */
    public final boolean isSizeValid() {
        return !compatPadding || fab.getSizeDimension() >= 0;
    }

    public interface InternalVisibilityChangedListener {

    }

    /**
     * Receives the onShown and onHidden calls made by dispatchShown and dispatchHidden.
     */
    public interface ShadowStateListener {

        void onShown();

        void onHidden();
    }



    /**
     * Listener base for the state animators. On the first update of each run it captures
     * getTargetValue() once. Ending or cancelling the run clears started, so the next run reads a
     * fresh target and picks up any elevation change made in between.
     */
    public abstract class BaseAnimationListener
            extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        public boolean started;
        public float targetValue;

        public abstract float getTargetValue();

        @Override
        public void onAnimationEnd(Animator animation) {
            started = false;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            if (!started) {
                targetValue = getTargetValue();
                started = true;
            }
            animator.getAnimatedFraction();
        }
    }

    /**
     * Target for the disabled, empty-state entry: no added elevation.
     */
    public class ZeroTranslationListener extends BaseAnimationListener {
        @Override
        public float getTargetValue() {
            return 0.0F;
        }
    }

    /**
     * Pressed target: resting elevation plus pressedTranslationZ, read at the start of each run.
     */
    public class PressedTranslationListener extends BaseAnimationListener {
        @Override
        public float getTargetValue() {
            return elevation + pressedTranslationZ;
        }
    }

    /**
     * Shared by the hovered, focused, and hovered-and-focused entries.
     */
    public class HoveredTranslationListener extends BaseAnimationListener {
        @Override
        public float getTargetValue() {
            return elevation + hoveredTranslationZ;
        }
    }

    /**
     * Target for the enabled fallback: back to the resting elevation.
     */
    public class ResetElevationListener extends BaseAnimationListener {
        @Override
        public float getTargetValue() {
            return elevation;
        }
    }
}
