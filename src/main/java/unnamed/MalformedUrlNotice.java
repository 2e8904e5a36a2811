/*
 * Shows a short error toast built from the context of the task's adapter.
 */
package unnamed;

import android.widget.Toast;

import ir.elsarix.R;

/**
 * Run on the UI thread when a video's address is malformed: tells the user with a short toast.
 */
public final class MalformedUrlNotice implements Runnable {
    public final WordVideoAdapter.VideoDownloadTask task;

    public MalformedUrlNotice(WordVideoAdapter.VideoDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ElsarixUtils.makeToast(task.adapter.context,
                               task.adapter.context.getResources().getString(R.string.video_error_url),
                               15, Toast.LENGTH_SHORT).show();
    }
}
