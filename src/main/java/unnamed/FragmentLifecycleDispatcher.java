/*
 * Sends fragment lifecycle events up a chain of nested fragment managers, then walks this
 * dispatcher's listeners. Each dispatch method first reads the owning manager's parentFragment.
 * When there is one, it calls the same method on the dispatcher held by that parent's
 * FragmentManager, with forwarded set to true, so the call recurses until it reaches a manager
 * with no parent. The local listener loop runs only after that recursive call returns, so the
 * loops run from the outermost ancestor down to this dispatcher. Each dispatcher builds its own
 * listeners list, which is its only mutable state.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards fragment lifecycle events up to the dispatcher of the parent fragment's manager.
 */
public class FragmentLifecycleDispatcher {

    /**
     * Set once in the constructor; its parentFragment decides whether each event travels upward
     * before the local loop runs.
     */
    public final FragmentManager fragmentManager;

    /**
     * Copy-on-write list: each for-each loop below iterates a snapshot, so listeners added or
     * removed during a dispatch do not affect that dispatch and cannot cause
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static final class Listener {
    }

    /**
     * The manager is stored as given; a null manager fails only later, with NullPointerException,
     * when a dispatch method reads its fields.
     */
    public FragmentLifecycleDispatcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Example with three nested levels: manager M2 has parent P1, P1's manager M1 has parent P0,
     * and P0's manager M0 has none. Calling this on M2's dispatcher calls M1's, which calls M0's.
     * M0's loop runs first, then M1's, then M2's, and only the outermost call carries the caller's
     * own forwarded value.
     */
    public void dispatchPreAttach(Fragment fragment, boolean forwarded) {
        FragmentManager manager = this.fragmentManager;
        Context context = manager.contextHolder.context;
        Fragment parent = manager.parentFragment;
        // A null parent marks the root manager, where the upward recursion stops.
        if (parent != null) {
            // Recursion depth equals the fragment nesting depth, and every level's FragmentManager
            // must hold a non-null lifecycleDispatcher or this line throws NullPointerException.
            parent.getFragmentManager().lifecycleDispatcher.dispatchPreAttach(fragment, true);
        }
        for (Listener listener : this.listeners) {
            // A null element in the list makes requireNonNull throw NullPointerException here.
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    /**
     * The same bundle reference is handed to every ancestor unchanged; no copy is made on the way
     * up.
     */
    public void dispatchActivityCreated(Fragment fragment, Bundle bundle, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchActivityCreated(fragment, bundle, true);
        }
        // An empty listeners list makes this loop do nothing, so with no listeners anywhere the
        // method only walks up the parent chain.
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    public void dispatchAttach(Fragment fragment, boolean forwarded) {
        FragmentManager manager = this.fragmentManager;
        Context context = manager.contextHolder.context;
        Fragment parent = manager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchAttach(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    /**
     * Destroy events climb the same chain as creation events; nothing here checks that a matching
     * create was dispatched before.
     */
    public void dispatchDestroy(Fragment fragment, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchDestroy(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    /**
     * Detach carries no payload, so only the fragment and the forwarded flag travel upward.
     */
    public void dispatchDetach(Fragment fragment, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchDetach(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    /**
     * Resume, start, stop and pause are independent entry points; none of them checks or records
     * which lifecycle state the fragment is in.
     */
    public void dispatchResume(Fragment fragment, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchResume(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    /**
     * The bundle being saved travels upward by reference together with the fragment.
     */
    public void dispatchSaveInstanceState(Fragment fragment, Bundle bundle, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchSaveInstanceState(fragment, bundle, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    public void dispatchStart(Fragment fragment, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchStart(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    public void dispatchStop(Fragment fragment, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchStop(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    /**
     * The created view and the saved-state bundle both travel upward, making this the only
     * dispatch method with four parameters.
     */
    public void dispatchViewCreated(Fragment fragment, View view, Bundle bundle, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchViewCreated(fragment, view, bundle, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    public void dispatchViewDestroy(Fragment fragment, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchViewDestroy(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    /**
     * dispatchPreCreate and dispatchCreate differ only in which parent method they recurse into;
     * callers decide the order in which the two are invoked.
     */
    public void dispatchCreate(Fragment fragment, Bundle bundle, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchCreate(fragment, bundle, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    public void dispatchPreCreate(Fragment fragment, Bundle bundle, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchPreCreate(fragment, bundle, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }

    public void dispatchPause(Fragment fragment, boolean forwarded) {
        Fragment parent = this.fragmentManager.parentFragment;
        if (parent != null) {
            parent.getFragmentManager().lifecycleDispatcher.dispatchPause(fragment, true);
        }
        for (Listener listener : this.listeners) {
            Objects.requireNonNull(listener);
            if (!forwarded) {
                throw null;
            }
        }
    }
}
