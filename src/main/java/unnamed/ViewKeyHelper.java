/*
 * Gathers static helpers for key routing. dispatchToView hands the event to KeyEventUtils when
 * there is a view, canReceiveKey tells whether a view can take keys, and TagState holds per-view
 * key data behind weak references.
 */
package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Key-event routing to the views recorded in a view's tag state, for releases before API 28.
 */
public final class ViewKeyHelper {

    /**
     * Offers an event no view took to the view recorded for its key code under this view's tag.
     */
    public static boolean dispatchToView(View view, KeyEvent keyEvent) {
        // Returns false for a null view without calling KeyEventUtils.
        return view != null && KeyEventUtils.dispatchKeyToTaggedView(view, keyEvent);
    }

    /**
     * Only a view that is in a window and shown can take key events.
     */
    public static boolean canReceiveKey(View view) {
        return view.isAttachedToWindow() && view.isShown();
    }

    /**
     * Per-view key state: the last event seen and the view that takes each key code.
     */
    public static final class TagState {
        /**
         * Weak references let the recorded event and views be collected rather than kept alive by
         * this state.
         */
        public WeakReference<KeyEvent> lastEvent;
        public SparseArray<WeakReference<View>> keyCodeViews;

        public void dispatchTo(View view, KeyEvent keyEvent) {
            view.dispatchKeyEvent(keyEvent);
        }
    }
}
