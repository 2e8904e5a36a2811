/*
 * Routes a KeyEvent for a window through the stages the platform would use below API 28, and
 * defers to a caller-supplied KeyEventHandler from API 28 on. dispatchKeyEventForWindow picks its
 * path by the kind of Window.Callback. An Activity tries its action bar menu hook, then the
 * window's views, then its own key callbacks; a Dialog first offers the event to its key listener;
 * any other callback goes to the decor view and then the handler. Reflective lookups run once and
 * are cached in static fields shared by every call. dispatchKeyToTaggedView keeps per-view tag
 * state to route a key code to a remembered view and to skip an event it has already seen.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ir.elsarix.R;

public class KeyEventUtils {

    public interface KeyEventHandler {

        boolean handleKeyEvent(KeyEvent keyEvent);
    }

    /**
     * Below API 28 the KeyEvent goes to the Activity, the Dialog or the view in turn; from API 28
     * on the KeyEventHandler handles it.
     */
    public static boolean dispatchKeyEventForWindow(KeyEventHandler keyEventHandler,
                                                    View decorView, Window.Callback callback,
                                                    KeyEvent keyEvent) {

        // A null handler means nothing is dispatched on any API level, and the event is reported
        // as not consumed.
        if (keyEventHandler == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return keyEventHandler.handleKeyEvent(keyEvent);
        }

        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            activity.onUserInteraction();
            Window window = activity.getWindow();
            if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                ActionBar actionBar = activity.getActionBar();
                int keyCode = keyEvent.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                    // The onMenuKeyEvent lookup runs at the first MENU key only; the flag is set
                    // even when the method is absent, so a failed lookup is not retried and
                    // menuKeyMethod stays null.
                    if (!menuKeyMethodResolved) {
                        try {
                            menuKeyMethod = actionBar.getClass().getMethod(
                                "onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException ignore) {
                        }
                        menuKeyMethodResolved = true;
                    }
                    if (menuKeyMethod != null) {
                        try {
                            // Only a true result ends dispatch here; false or a swallowed
                            // reflection exception lets the event continue to the window.
                            if ((Boolean) menuKeyMethod.invoke(actionBar, keyEvent)) {
                                return true;
                            }
                        } catch (IllegalAccessException | InvocationTargetException ignore) {
                        }
                    }
                }
            }
            // superDispatchKeyEvent hands the event to the window's view hierarchy; only if no
            // view consumes it do the decor view helper and then the Activity's own key callbacks
            // get a turn.
            if (window.superDispatchKeyEvent(keyEvent)) {
                return true;
            } else {
                View activityDecorView = window.getDecorView();
                if (ViewKeyHelper.dispatchToView(activityDecorView, keyEvent)) {
                    return true;
                } else {
                    return keyEvent.dispatch(activity, activityDecorView != null
                                                       ? activityDecorView.getKeyDispatcherState()
                                                       : null, activity);
                }
            }
        } else if (callback instanceof Dialog) {
            Dialog dialog = (Dialog) callback;
            // Reads Dialog's non-public mOnKeyListener field once, which is why setAccessible is
            // needed; the flag stops repeated lookups even when the field is not found.
            if (!keyListenerFieldResolved) {
                try {
                    keyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                    keyListenerField.setAccessible(true);
                } catch (NoSuchFieldException ignore) {
                }
                keyListenerFieldResolved = true;
            }
            DialogInterface.OnKeyListener keyListener = null;
            if (keyListenerField != null) {
                try {
                    keyListener = (DialogInterface.OnKeyListener) keyListenerField.get(dialog);
                } catch (IllegalAccessException ignore) {
                }
            }
            // A listener returning true consumes the event and the window never sees it; with no
            // listener, or one returning false, the Dialog follows the same window, decor view and
            // callback steps as the Activity path.
            if (keyListener == null || !keyListener.onKey(dialog, keyEvent.getKeyCode(), keyEvent)) {
                Window window = dialog.getWindow();
                if (window.superDispatchKeyEvent(keyEvent)) {
                    return true;
                } else {
                    View dialogDecorView = window.getDecorView();
                    if (ViewKeyHelper.dispatchToView(dialogDecorView, keyEvent)) {
                        return true;
                    } else {
                        return keyEvent.dispatch(dialog, dialogDecorView != null
                                                         ? dialogDecorView.getKeyDispatcherState()
                                                         : null, dialog);
                    }
                }
            } else {
                return true;
            }
        } else {
            // For any other callback the given decorView gets the first chance, and the handler
            // sees the event only when that view does not consume it or decorView is null.
            return (decorView != null && ViewKeyHelper.dispatchToView(decorView, keyEvent))
                   || keyEventHandler.handleKeyEvent(keyEvent);
        }
    }

    /**
     * Reflection caches for both lookups: each flag records that a lookup ran, while its Field or
     * Method may still be null, and being static they serve every window.
     */
    public static boolean keyListenerFieldResolved;
    public static Field keyListenerField;
    public static boolean menuKeyMethodResolved;
    public static Method menuKeyMethod;

    /**
     * Finds the View assigned to the KeyEvent's key code and hands the event to it.
     * The KeyEvent is kept in the View's tag, so the same event is handled only once.
     */
    public static boolean dispatchKeyToTaggedView(View view, KeyEvent keyEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }
        ViewKeyHelper.TagState tagState = (ViewKeyHelper.TagState) view.getTag(R.id.tag_key_state);
        if (tagState == null) {
            //no tag state yet, create one
            tagState = new ViewKeyHelper.TagState();
            view.setTag(R.id.tag_key_state, tagState);
        }
        WeakReference<KeyEvent> weakKeyEvent = tagState.lastEvent;
        // Identity comparison through a weak reference: a second call with the same KeyEvent
        // object returns false, while an equal but distinct event is processed again.
        if (weakKeyEvent != null && weakKeyEvent.get() == keyEvent) {
            //already handled event
            return false;
        }
        tagState.lastEvent = new WeakReference<>(keyEvent);
        if (tagState.keyCodeViews == null) {
            tagState.keyCodeViews = new SparseArray<>();
        }
        SparseArray<WeakReference<View>> keyCodeViews = tagState.keyCodeViews;
        WeakReference<View> viewRef = null;
        // On ACTION_UP the key code's entry is taken out of the map, so the mapped view gets the
        // up event and the mapping ends there; other actions look up the entry without removing
        // it.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            int index = keyCodeViews.indexOfKey(keyEvent.getKeyCode());
            if (index >= 0) {
                viewRef = keyCodeViews.valueAt(index);
                keyCodeViews.removeAt(index);
            }
        }
        if (viewRef == null) {
            viewRef = keyCodeViews.get(keyEvent.getKeyCode());
        }
        if (viewRef == null) {
            //no cached view
            return false;
        }
        View targetView = viewRef.get();
        // A cleared weak reference or a view that cannot receive keys drops the event, yet true is
        // still returned because a mapping existed.
        if (targetView != null && ViewKeyHelper.canReceiveKey(targetView)) {
            tagState.dispatchTo(targetView, keyEvent);
        }
        return true;
    }
}
