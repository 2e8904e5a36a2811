/*
 * Deferred task that reports its stored position to the result callback held by its adapter
 * target, and does nothing when that callback is null.
 */
package unnamed;

public class DelayedNotifyTask implements Runnable {
	public final RequestCallback target;
	public final int position;

	public DelayedNotifyTask(CallbackHandler handler, RequestCallback target, int position) {
		this.target = target;
		this.position = position;
	}

	@Override
	public void run() {
		ResultCallback callback = ((CallbackAdapters.Adapter) this.target).callback;
		if (callback != null) {
			callback.notifyResult(position);
		}
	}
}
