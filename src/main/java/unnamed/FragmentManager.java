/*
 * Holds what lifecycle dispatch needs from a fragment manager: the host context once attached, and
 * the owning fragment for a child manager. A dispatcher is built with each manager.
 */
package unnamed;

import android.content.Context;

/**
 * Manages fragments for a host; a child manager names the fragment that owns it.
 */
public class FragmentManager {

    /**
     * The host's context, set once the manager is attached.
     */
    public ContextHolder contextHolder;

    /**
     * The fragment this manager is the child manager of, or null at the top.
     */
    public Fragment parentFragment;

    /**
     * The dispatcher is built with this manager during construction, so it exists before
     * contextHolder is set.
     */
    public FragmentLifecycleDispatcher lifecycleDispatcher = new FragmentLifecycleDispatcher(this);

    /**
     * Holds the context of the host the manager is attached to.
     */
    public static final class ContextHolder {
        public final Context context;

        public ContextHolder(Context context) {
            this.context = context;
        }
    }
}
