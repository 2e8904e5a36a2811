package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.elsarix.LoginActivity;
import ir.elsarix.MainActivity;
import ir.elsarix.R;

import java.util.Locale;

/**
 * Toggles a row's inline video: closes and releases the player if visible, otherwise opens it and
 * starts a download.
 */
public final class VideoPlayClickListener implements View.OnClickListener {
    public final WordVideoAdapter adapter;
    public final WordVideoAdapter.VideoRowHolder holder;
    public final int pos;
    public final ExampleRecord item;

    public VideoPlayClickListener(WordVideoAdapter adapter,
                                  WordVideoAdapter.VideoRowHolder holder,
                                  int pos, ExampleRecord item) {
        this.adapter = adapter;
        this.holder = holder;
        this.pos = pos;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Unregistered users with a hidden player are sent to LoginActivity under the state, stage
        // and attempt conditions below, and nothing plays. Every other case proceeds.
        boolean doAction = MainActivity.registered;
        if (!doAction) {
            if (holder.playerView.getVisibility() == View.INVISIBLE) {
                ReturnInfo ri = adapter.returnInfo;
                if (((ri.state == 5) &&
                    ((MainActivity.settings.level != 1) ||
                     ((MainActivity.settings.level == 1) &&
                      (((MainActivity.settings.lesson != 1) &&
                        (MainActivity.settings.lesson != 2)))))) ||
                    ((ri.state == 7) &&
                     (ri.attempts < 20))) {
                    Intent loginIntent = new Intent(adapter.context, LoginActivity.class);
                    // ri is the adapter's shared object. The row position is written into it
                    // before it goes into the extra.
                    ri.position = pos;
                    loginIntent.putExtra("EXTRA_RETURN", ri);
                    adapter.context.startActivity(loginIntent);
                    doAction = false;
                } else
                    doAction = true;
            } else
                doAction = true;
        }
        if (MainActivity.registered || doAction) {
             /* if the video is playing stop it and close the container, and if it is not opened play the stream */
            if (holder.playerView.getVisibility() == View.VISIBLE) {
                adapter.hideVideo(holder.playerView, holder.videoContainer);

                //update the UI
                holder.playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_black_24dp);

                //if there is an AsyncTask running stop the task
                WordVideoAdapter.VideoDownloadTask task = adapter.downloadTasks.get(adapter.currentVideoUrl);
                if (task != null) {
                    task.cancel(true);
                    adapter.downloadTasks.remove(adapter.currentVideoUrl);
                }
                //also stop and release the player
                if (adapter.videoPlayer != null) {
                    adapter.videoPlayer.player.stop();
                    adapter.videoPlayer.release();
                    // Nulling forces a fresh player on the next open.
                    adapter.videoPlayer = null;
                }
            } else {
                //open the container and start playing
                holder.playerView.setVisibility(View.VISIBLE);
                holder.videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                // -1 means nothing is playing. When switching rows, the previous task and player
                // are released while currentVideoUrl still holds the old key.
                int oldPosition = adapter.playingPosition;  //pause any video that is playing somewhere else
                adapter.playingPosition = pos;
                if (oldPosition != -1 && oldPosition != pos) {
                    // Rebinding the rows closes the old row's player view.
                    adapter.notifyDataSetChanged();
                    //if there is an AsyncTask running stop the task
                    WordVideoAdapter.VideoDownloadTask task = adapter.downloadTasks.get(adapter.currentVideoUrl);
                    if (task != null) {
                        task.cancel(true);
                        adapter.downloadTasks.remove(adapter.currentVideoUrl);
                    }
                    //also stop and release the player
                    if (adapter.videoPlayer != null) {
                        adapter.videoPlayer.player.stop();
                        adapter.videoPlayer.release();
                        adapter.videoPlayer = null;
                    }
                }
                // E.g. movieId 12, exampleId 3, index 0 gives "12_3-0.mp4". currentVideoUrl is the
                // base URL plus that name.
                adapter.videoFileName = String.format(Locale.US, "%d_%d-%d%s", item.movieId, item.exampleId, item.index,
                                                 ".mp4");
                adapter.currentVideoUrl = String.format(Locale.US, "%s%s",
                    "https://dl.lexora.example/videos/", adapter.videoFileName);
                //now if there is no player initialized create one
                if (adapter.videoPlayer == null) {
                    DataSourceFactory sourceFactory = new DataSourceFactory(new DataSourceFactories.Factory(new VideoBandwidthMeter()));
                    VideoRenderersFactory renderersFactory = new VideoRenderersFactory(adapter.context);
                    VideoTrackSelector trackSelector = new VideoTrackSelector();
                    adapter.videoPlayer = new VideoPlayer(renderersFactory, sourceFactory, trackSelector);
                    PlayerStateListener listener = new PlayerStateListener(adapter);
                    adapter.videoPlayer.player.addListener(listener);
                }

                // The view and the download task share the same player instance.
                holder.playerView.setPlayer(adapter.videoPlayer);     //assign player to the view
                WordVideoAdapter.VideoDownloadTask task = adapter.new VideoDownloadTask(
                    adapter.currentVideoUrl, adapter.videoFileName, adapter.videoPlayer);
                adapter.downloadTasks.put(adapter.currentVideoUrl, task);
                task.execute(adapter.currentVideoUrl);
                /* update UI */
                holder.playButton.setBackgroundResource(R.drawable.ic_pause_circle_filled_red_24dp);

                // Stops any audio so it does not overlap the video.
                if (adapter.mediaPlayer != null) {                  //stop audio if is playing
                    adapter.mediaPlayer.stop();
                    adapter.mediaPlayer.release();
                    adapter.mediaPlayer = null;
                }
            }
        }
    }
}
