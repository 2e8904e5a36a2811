package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import ir.elsarix.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Plays the audio for one example row. Tapping the same row while it plays stops it instead.
 */
public final class PronunciationClickListener implements View.OnClickListener {
    public final WordVideoAdapter player;
    public final WordVideoAdapter.VideoRowHolder item;
    public final int index;
    public final ExampleRecord sample;

    public PronunciationClickListener(WordVideoAdapter player,
                                      WordVideoAdapter.VideoRowHolder item,
                                      int position,
                                      ExampleRecord exampleSample) {
        this.player = player;
        this.item = item;
        this.index = position;
        this.sample = exampleSample;
    }

    @Override
    public final void onClick(View view) {
        WordVideoAdapter player = this.player;
        WordVideoAdapter.VideoRowHolder item = this.item;
        int position = this.index;
        ExampleRecord sample = this.sample;
        player.getClass();
        item.thumbnail.startAnimation(player.fadeAnimation);

        // -1 means no row was selected before.
        int oldIndex = player.selectedPosition;
        player.selectedPosition = position;

        // make previous play stop
        if (oldIndex != -1 && oldIndex != player.selectedPosition) {
            // play click sample on another sample playing
            if (player.mediaPlayer != null) {
                player.mediaPlayer.stop();
                player.mediaPlayer.release();
                player.mediaPlayer = null;
            }
        }

        if (oldIndex == player.selectedPosition &&
                player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
            // stop the playing sample
            player.mediaPlayer.stop();
            player.mediaPlayer.release();
            player.mediaPlayer = null;
        } else {
            if (player.mediaPlayer == null) {
                player.mediaPlayer = new MediaPlayer();
            }

            String fileNameFormat = "/%d_%d-%d";
            // Locale.US keeps the digits ASCII whatever the device locale. For example, ids 12, 3,
            // 1 give "/12_3-1".
            fileNameFormat = String.format(Locale.US,
                    fileNameFormat, sample.wordId, sample.exampleId, sample.index);
            String serverFileAdr =
                    "https://dl.example/tts/examples/" + fileNameFormat + ".mp3";

            // if movie mode on
            if (!player.currentWord.isEmpty() && player.videoPlayer != null) {
                // Video playback is stopped so it doesn't play over the sample audio.
                player.videoPlayer.playbackHandle.setActive(false);
                player.videoPlayer.stop();
            }

            Context context = player.context;
            MediaPlayer mediaPlayer = player.mediaPlayer;
            // Lookup order: main folder .mp3, main .mp4, priority folder .mp3, priority .mp4,
            // otherwise fetch from the server.
            String fileNameBase = MainActivity.recentFilesPath +
                    File.separator + fileNameFormat + ".mp3";
            File fileToPlay = new File(fileNameBase);

            if (!fileToPlay.exists()) {
                fileNameBase = MainActivity.recentFilesPath + File.separator + fileNameFormat + ".mp4";
                fileToPlay = new File(fileNameBase);
            }

            if (!fileToPlay.exists()) {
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
                    long priorityFolderSize = ElsarixUtils.getFolderSize(MainActivity.cacheDir);
                    long mainFolderSize = ElsarixUtils.getFolderSize(MainActivity.recentFilesPath);
                    // -1 is treated as a missing main folder, which is created and counted as
                    // empty.
                    if (mainFolderSize == -1) {
                        ElsarixUtils.createDirectories(MainActivity.recentFilesPath);
                        mainFolderSize = 0;
                    }
                    final int mainFolderMax = 12000000;

                    // check prior folder size
                    final int mainFolderPriorMax = 30000000;

                    // if prior file
                    if (priorityFolderSize >= mainFolderPriorMax) {
                        ElsarixUtils.deleteOldestFile(MainActivity.cacheDir);
                    }
                    // if cache file
                    if (mainFolderSize >= mainFolderMax) {
                        ElsarixUtils.moveOldestFile(MainActivity.recentFilesPath, MainActivity.cacheDir);
                    }

                    // download
                    ElsarixUtils.copyServerKeyFile(serverFileAdr);

                } else {
                    FileInputStream inStream;
                    try {
                        inStream = new FileInputStream(candidate);

                        // A hit in the priority folder is moved back into the main folder: copied
                        // first, then the original deleted.
                        CryptoUtil.copyStreamToFolder(inStream, MainActivity.recentFilesPath, candidate.getName());

                        candidate.delete();

                    } catch (IOException e) {
                        ElsarixUtils.makeToast(context,
                                context.getResources().getString(2131951716),
                                15, 0).show();
                        // A copy failure shows the error toast and skips playback.
                        return;
                    }
                }
                // In both branches the file is played from the main folder under the candidate's
                // name.
                fileToPlay = new File(MainActivity.recentFilesPath +
                        File.separator + candidate.getName());
            }
            try {
                // reset() clears the previous source so the reused player can take a new one.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileToPlay.getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                ElsarixUtils.makeToast(context,
                        context.getResources().getString(2131951716),
                        15, 0).show();
            }
        }
    }
}
