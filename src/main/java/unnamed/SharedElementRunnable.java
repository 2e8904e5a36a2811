/*
 * Finishes a fragment transition's shared-element setup when run. It captures the shared-element
 * views through TransitionUtils and adds them, with the container, to sharedViews. It then has
 * TransitionUtils configure both fragments. If there is transition data, it retargets the
 * transition and sets its epicenter. All inputs are fixed at construction, so run works on
 * whatever the passed lists and map hold at that moment.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

public class SharedElementRunnable implements Runnable {
    public final ArrayList enteringViews;
    public final StringViewMap sharedElements;
    /**
     * Filled during run rather than at construction, then passed with enteringViews to
     * replaceTargets.
     */
    public final ArrayList sharedViews;
    public final Rect epicenterRect;
    public final Fragment enterFragment;
    public final Fragment exitFragment;
    public final TransitionUtils.TransitionCallback callback;
    public final Object epicenterName;
    public final boolean isPop;
    public final Transition transition;
    public final Object transitionData;
    public final View container;

    public SharedElementRunnable(
            Transition transition, StringViewMap sharedElements, Object transitionData, TransitionUtils.TransitionCallback callback, ArrayList sharedViews,
            View container, Fragment enterFragment, Fragment exitFragment, boolean isPop, ArrayList enteringViews, Object epicenterName, Rect epicenterRect) {
        this.transition = transition;
        this.sharedElements = sharedElements;
        this.transitionData = transitionData;
        this.callback = callback;
        this.sharedViews = sharedViews;
        this.container = container;
        this.enterFragment = enterFragment;
        this.exitFragment = exitFragment;
        this.isPop = isPop;
        this.enteringViews = enteringViews;
        this.epicenterName = epicenterName;
        this.epicenterRect = epicenterRect;
    }

    @Override
    public void run() {
        StringViewMap<String, View> capturedSharedElements = TransitionUtils.captureSharedElements(this.transition, this.sharedElements, this.transitionData, this.callback);
        if (capturedSharedElements != null) {
            this.sharedViews.addAll(capturedSharedElements.values());
            // The container is appended after the captured views, and only when capture returned a
            // map.
            this.sharedViews.add(this.container);
        }
        // This runs even when capture returned null; the null map is passed on with false as the
        // last argument.
        TransitionUtils.configureFragmentTransitions(this.enterFragment, this.exitFragment, this.isPop, capturedSharedElements, false);
        if (this.transitionData != null) {
            this.transition.replaceTargets(this.transitionData, this.enteringViews, this.sharedViews);
            View epicenterView =
                            TransitionUtils.findEpicenterView(
                                            capturedSharedElements, this.callback, this.epicenterName, this.isPop);
            // When no epicenter view is found, setEpicenter is not called.
            if (epicenterView != null) {
                this.transition.setEpicenter(epicenterView, this.epicenterRect);
            }
        }
    }
}
