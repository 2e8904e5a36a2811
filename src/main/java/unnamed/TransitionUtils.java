/*
 * Copies the shared elements into a fresh map and picks the view a transition spreads from; the
 * configure step does nothing.
 */
package unnamed;

import android.view.View;

import java.util.Map;

/**
 * Steps of a fragment shared-element transition.
 */
public final class TransitionUtils {

    /**
     * Told about a fragment shared-element transition.
     */
    public interface TransitionCallback {
    }

    /**
     * The shared elements the transition moves, as a new map; null when there is no shared-element
     * transition (transitionData null) or no shared elements.
     */
    public static StringViewMap<String, View> captureSharedElements(Transition transition,
                                                                    StringViewMap sharedElements,
                                                                    Object transitionData,
                                                                    TransitionCallback callback) {
        // A null transition data means there is no shared-element transition, and a null map has
        // nothing to copy.
        if (transitionData == null || sharedElements == null) {
            return null;
        }
        // A new map is returned, so changes to it leave the caller's map untouched. The raw map is
        // cast without a check, so its keys and values must already be Strings and Views.
        StringViewMap<String, View> captured = new StringViewMap<>();
        captured.putAll((Map<String, View>) sharedElements);
        return captured;
    }

    /**
     * Marks the start (isStart) or end of the shared-element part of the fragments' transitions.
     * The project's fragments keep no shared-element callbacks, so there is no one to tell.
     */
    public static void configureFragmentTransitions(Fragment enterFragment, Fragment exitFragment,
                                                    boolean isPop,
                                                    StringViewMap<String, View> sharedElements,
                                                    boolean isStart) {
    }

    /**
     * The view the transition spreads from: the shared element named by epicenterName when it was
     * captured, otherwise the first captured view; null when nothing was captured.
     */
    public static View findEpicenterView(StringViewMap<String, View> sharedElements,
                                         TransitionCallback callback, Object epicenterName,
                                         boolean isPop) {
        // This empty check keeps the valueAt(0) call below in range.
        if (sharedElements == null || sharedElements.isEmpty()) {
            return null;
        }
        // A null or uncaptured name finds no view, so the result falls back to the entry at index
        // 0 of the map.
        View named = sharedElements.get(epicenterName);
        return named != null ? named : sharedElements.valueAt(0);
    }
}
