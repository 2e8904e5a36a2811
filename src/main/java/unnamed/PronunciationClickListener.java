/*
 * Plays or stops an example's pronunciation audio when its row is clicked, sharing one MediaPlayer
 * and the selected position with the adapter. Clicking the row that is playing stops and releases
 * the player. Any other click stops a different row's sound and any video, then finds the file. It
 * looks for .mp3, then .mp4, first in recent files, then in the cache, and a cache hit moves into
 * recent files. If both folders miss, they are trimmed, a download to recent files starts, and
 * playback is attempted from there.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import ir.elsarix.MainActivity;
import ir.elsarix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

public final class PronunciationClickListener implements View.OnClickListener {
    public final WordVideoAdapter adapter;
    public final WordVideoAdapter.VideoRowHolder holder;
    public final int position;
    public final ExampleRecord example;

    public PronunciationClickListener(WordVideoAdapter adapter,
                                      WordVideoAdapter.VideoRowHolder holder,
                                      int position,
                                      ExampleRecord example) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.example = example;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(adapter);
        holder.thumbnail.startAnimation(adapter.fadeAnimation);

        // The selection moves to this row before the checks below, so oldIndex is compared against
        // the new selection.
        int oldIndex = adapter.selectedPosition;
        adapter.selectedPosition = position;

        // make previous play stop
        if (oldIndex != -1 && oldIndex != adapter.selectedPosition) {
            // play click sample on another sample playing
            if (adapter.mediaPlayer != null) {
                // -1 means no row was selected before. Switching rows frees the other row's
                // player, so a fresh one is created below.
                adapter.mediaPlayer.stop();
                adapter.mediaPlayer.release();
                adapter.mediaPlayer = null;
            }
        }

        // The same row was clicked while its sound is still playing, so playback stops. A same-row
        // click after playback has ended goes to the else branch and plays again.
        if (oldIndex == adapter.selectedPosition &&
                adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
            // stop the playing sample
            adapter.mediaPlayer.stop();
            adapter.mediaPlayer.release();
            adapter.mediaPlayer = null;
        } else {
            // Reused when the same row is clicked after its sound finished; the reset() below
            // clears the old source.
            if (adapter.mediaPlayer == null) {
                adapter.mediaPlayer = new MediaPlayer();
            }

            // Builds the base name from word id, example id and index; for example 12, 3 and 0
            // give /12_3-0. The same name is used for the download address and the local files.
            String fileNameFormat = "/%d_%d-%d";
            fileNameFormat = String.format(Locale.US,
                    fileNameFormat, example.wordId, example.exampleId, example.index);
            String serverFileAdr =
                    "https://dl.example/tts/examples/" + fileNameFormat + ".mp3";

            // if movie mode on
            if (!adapter.currentVideoUrl.isEmpty() && adapter.videoPlayer != null) {
                adapter.videoPlayer.playbackHandle.setActive(false);
                adapter.videoPlayer.stop();
            }

            Context context = adapter.context;
            MediaPlayer mediaPlayer = adapter.mediaPlayer;
            String fileNameBase = MainActivity.recentFilesPath +
                    File.separator + fileNameFormat + ".mp3";
            File fileToPlay = new File(fileNameBase);

            // Falls back to an .mp4 with the same base name in recent files.
            if (!fileToPlay.exists()) {
                fileNameBase = MainActivity.recentFilesPath + File.separator + fileNameFormat + ".mp4";
                fileToPlay = new File(fileNameBase);
            }

            if (!fileToPlay.exists()) {
                // Not in recent files, so the cache is checked next, again .mp3 before .mp4.
                File candidate = new File(MainActivity.cacheDir +
                        File.separator + fileNameFormat + ".mp3");
                if (!candidate.exists()) {
                    File videoCandidate = new File(MainActivity.cacheDir +
                            File.separator + fileNameFormat + ".mp4");
                    if (videoCandidate.exists()) {
                        candidate = videoCandidate;
                    }
                }
                if (!candidate.exists()) {
                    // Neither folder has the file, so room is made and a download starts. A size
                    // of -1 means the recent-files folder is missing; it is created and counted as
                    // empty.
                    long priorityFolderSize = ElsarixUtils.getFolderSize(MainActivity.cacheDir);
                    long mainFolderSize = ElsarixUtils.getFolderSize(MainActivity.recentFilesPath);
                    if (mainFolderSize == -1) {
                        ElsarixUtils.createDirectories(MainActivity.recentFilesPath);
                        mainFolderSize = 0;
                    }
                    final int mainFolderMax = 12000000;

                    // check prior folder size
                    final int mainFolderPriorMax = 30000000;

                    // if prior file
                    if (priorityFolderSize >= mainFolderPriorMax) {
                        // The cache's oldest file is deleted once the cache reaches 30000000. This
                        // happens before recent files hand their oldest file to the cache once
                        // they reach 12000000.
                        ElsarixUtils.deleteOldestFile(MainActivity.cacheDir);
                    }
                    // if cache file
                    if (mainFolderSize >= mainFolderMax) {
                        ElsarixUtils.moveOldestFile(MainActivity.recentFilesPath, MainActivity.cacheDir);
                    }

                    // download
                    ElsarixUtils.downloadToRecentFiles(serverFileAdr);

                } else {
                    FileInputStream inStream;
                    try {
                        // A cache hit is copied into recent files under the same name and then
                        // deleted from the cache. If opening or copying fails, a not-found toast
                        // is shown and playback is skipped.
                        inStream = new FileInputStream(candidate);

                        CryptoUtil.copyStreamToFolder(inStream, MainActivity.recentFilesPath, candidate.getName());

                        candidate.delete();

                    } catch (IOException e) {
                        ElsarixUtils.makeToast(context,
                                context.getResources().getString(R.string.word_errors_file_not_found),
                                15, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Playback uses the recent-files path named after the candidate, whether it was
                // moved from the cache or is expected from the download.
                fileToPlay = new File(MainActivity.recentFilesPath +
                        File.separator + candidate.getName());
            }
            try {
                // reset() returns the player to idle so a new data source can be set, and
                // prepare() blocks until the file is ready. Any failure, such as a file that is
                // not there, shows the not-found toast.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileToPlay.getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                ElsarixUtils.makeToast(context,
                        context.getResources().getString(R.string.word_errors_file_not_found),
                        15, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
