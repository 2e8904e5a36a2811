/*
 * Reports a WordVideoAdapter.VideoDownloadTask failure. It reaches the adapter's context through
 * the task, because the toast must be built and shown from this runnable rather than from the
 * download worker.
 */
package unnamed;

import android.widget.Toast;

import ir.elsarix.R;

/**
 * Run on the UI thread when a video download fails (no connection, read or write error): tells
 * the user with a short toast.
 */
public final class DownloadErrorNotice implements Runnable {
    public final WordVideoAdapter.VideoDownloadTask task;

    public DownloadErrorNotice(WordVideoAdapter.VideoDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ElsarixUtils.makeToast(task.adapter.context,
                               task.adapter.context.getResources().getString(R.string.video_error_download),
                               15, Toast.LENGTH_SHORT).show();
    }
}
