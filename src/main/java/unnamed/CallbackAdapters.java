/*
 * Holds the adapters. Adapter keeps a mutable ResultCallback reference, so setting it to null
 * detaches the callback without replacing the adapter.
 */
package unnamed;

/**
 * Adapters from request callbacks to result callbacks.
 */
public final class CallbackAdapters {

    /**
     * Forwards results to callback until it is cleared (set to null).
     */
    public static class Adapter implements RequestCallback {
        public ResultCallback callback;

        public Adapter(ResultCallback callback) {
            this.callback = callback;
        }
    }
}
