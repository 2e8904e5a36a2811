/*
 * Links a fragment to the manager it was added to, read back through getFragmentManager.
 */
package unnamed;

/**
 * A fragment as the lifecycle dispatch sees it: the manager it is added to.
 */
public class Fragment {

    public FragmentManager fragmentManager;

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
