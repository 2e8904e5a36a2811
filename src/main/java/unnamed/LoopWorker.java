/*
 * Runs the client's messageLoop on a thread named by launch and logs its return value when it
 * ends. The worker holds the thread, so isRunning can report whether the loop is still alive.
 */
package unnamed;

import ir.hiybaj.Elsarix;

/**
 * Drives the client's message loop on its own thread. The thread ends when the client's session
 * ends or the thread is interrupted; MainActivity's task loop then replaces the worker with one of
 * retryCount + 1.
 */
public class LoopWorker extends BaseTask implements Runnable {
    public int retryCount;
    public Thread thread;

    public LoopWorker() {
        super();
    }

    /**
     * launch must be called for the loop to run. name and retryCount are set before the thread
     * starts, so run logs the right values.
     */
    public void launch(String name, int retryCount) {
        this.name = name;
        this.retryCount = retryCount;
        thread = new Thread(this, name);
        thread.start();
    }

    public boolean isRunning() {
        // Returns false both before launch and after the loop has returned.
        return thread != null && thread.isAlive();
    }

    @Override
    public void run() {
        // Blocks this thread until the loop returns; the log line is written only after that.
        int ret = new Elsarix().messageLoop();
        LoggerProvider.getLogger("jclient.log").info("Elsarix: message loop of " + name + " (retry " + retryCount + ") ended with: " + ret);
    }
}
