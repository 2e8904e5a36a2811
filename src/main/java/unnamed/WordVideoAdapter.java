/*
 * Lists example sentences with the looked-up word marked in red, each row carrying a pronunciation
 * control and an inline video player. getView reuses row views through a holder, queries the
 * shared database for the row's word, builds highlighted HTML, and expands the player only in the
 * row at playingPosition. VideoDownloadTask fetches a video on a background thread into
 * recentFilesPath, resuming a part file when one exists. It prepares the row's player once enough
 * bytes are on disk and again when it ends. ensureCached keeps a two-level file store, a recent
 * folder and a cache folder, moving files between them and evicting by size.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import ir.elsarix.MainActivity;
import ir.elsarix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordVideoAdapter extends BaseAdapter {

    public String currentVideoUrl = "";
    public final Map<String, VideoDownloadTask> downloadTasks;
    public String videoFileName;
    /**
     * Released and set back to null by stopPlayback; null means there is nothing to stop.
     */
    public MediaPlayer mediaPlayer = null;

    /**
     * Downloads one video for one row. Values passed to execute are not read; the URL and file
     * name come from the constructor. fileUri starts as the remote address and is switched to a
     * local file as soon as one exists, so the player loads whichever source the task set last.
     */
    public class VideoDownloadTask extends AsyncTask<String, Integer, Void> {

        public String url;
        public String fileName;
        public Uri fileUri;
        public VideoPlayer playerHolder;
        public final WordVideoAdapter adapter = WordVideoAdapter.this;

        public VideoDownloadTask(String url, String fileName, VideoPlayer playerHolder) {
            this.url = url;
            this.fileName = fileName;
            // Until doInBackground points it at a local file, a player prepared from this would
            // stream straight from the remote URL.
            this.fileUri = Uri.parse(url);
            this.playerHolder = playerHolder;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... strings) {
            // Where the finished video lives; bytes go first to a separate _downloading name and
            // reach this name only when complete.
            String finalFileName = MainActivity.recentFilesPath + File.separator + fileName;
            // ensureCached also pulls the file back from cacheDir if it was moved there; on a hit
            // no request is made and the finished local file is played.
            if (ensureCached(fileName)) {
                fileUri = Uri.fromFile(new File(finalFileName));
                return null;
            }
            int extensionIndex = fileName.lastIndexOf(".mp4");
            if (extensionIndex == -1) {
                LoggerProvider.getLogger("jclient.log").warning("Lexivo: Wrong file to download: " + fileName);
                return null;
            }
            // For clip.mp4 this gives clip_downloading.mp4 in the same folder, so an unfinished
            // file never sits under the final name.
            String partFileName = fileName.substring(0, extensionIndex) + "_downloading" + ".mp4";
            String outputFile = MainActivity.recentFilesPath + File.separator + partFileName;

            try {
                HttpURLConnection connection = null;
                File destinationFile = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    URL url = new URL(this.url);
                    connection = (HttpURLConnection) url.openConnection();
                    long downloadedBytes = 0;
                    // Looks for a part file left by an earlier run; like any ensureCached call, it
                    // may bring that file back from cacheDir or evict files when it is absent.
                    boolean exist = ensureCached(partFileName);
                    destinationFile = new File(outputFile);
                    fileUri = Uri.fromFile(destinationFile);
                    // Resume a partially downloaded file
                    if (exist) {
                        // A zero-length part file sends no Range header, so the whole file is
                        // requested.
                        downloadedBytes = destinationFile.length();
                        if (downloadedBytes > 0) {
                            connection.setRequestMethod("GET");
                            // Asks for everything from the saved length onward, e.g. bytes=5000-
                            // after 5000 bytes were kept; a server that honours the range answers
                            // 206.
                            connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                        }
                    }
                    // Asking for the response code makes HttpURLConnection send the request
                    // itself, with any Range header set above.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        connection.connect();
                    }
                    // Any other status ends the task with nothing written; onPostExecute still
                    // runs and prepares the player from fileUri, which by now names the part file.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                            && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        LoggerProvider.getLogger("jclient.log").warning("Lexivo: response is not http_ok/http_partial for: " + this.url);
                        return null;
                    }
                    // Append mode makes resumed bytes (206) follow those already on disk; a 200
                    // answer holds the whole file, which replaces them.
                    boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                    // Keeps the byte count in line with the disk: after a 200 the old bytes are
                    // overwritten, so counting restarts at zero.
                    if (!resumed) {
                        downloadedBytes = 0;
                    }
                    outputStream = new FileOutputStream(outputFile, resumed);
                    int bytesRead;
                    byte[] buffer = new byte[4096];
                    // The reported length counts the bytes still to come; without one the file
                    // is complete when the stream ends.
                    long contentLength = connection.getContentLengthLong();
                    // Example: 5000 bytes kept and 3000 reported gives 8000, so the rename fires
                    // once 8000 bytes are counted; with no length, Long.MAX_VALUE keeps the
                    // in-loop rename from ever firing.
                    long totalLength = contentLength < 0 ? Long.MAX_VALUE : downloadedBytes + contentLength;
                    boolean prepared = false;

                    // Read data from the input stream and write it to the output file
                    inputStream = connection.getInputStream();
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // Cancelling stops reading but keeps what was written, so the part file
                        // stays under its _downloading name for a later resume.
                        if (isCancelled()) {
                            break; // Cancel the download if the AsyncTask is cancelled
                        }
                        outputStream.write(buffer, 0, bytesRead);
                        downloadedBytes += bytesRead;
                        // Reaching the expected total renames the part file to its final name, so
                        // ensureCached finds it next time and fileUri points at it.
                        if (totalLength <= downloadedBytes) {
                            File newFile = new File(finalFileName);
                            destinationFile.renameTo(newFile);
                            destinationFile = newFile;
                            fileUri = Uri.fromFile(destinationFile);
                        }
                        // Once more than 1000 bytes are on disk, the player is prepared once.
                        if (downloadedBytes > 1000 && !prepared) {
                            prepared = true;
                            // No values are sent; onProgressUpdate ignores them and prepares the
                            // player on the UI thread, so playback can begin while the rest still
                            // downloads.
                            publishProgress();
                        }
                    }
                    // With no reported length, the file counts as done only if the stream ended
                    // without cancellation, and fileUri moves to the final name only when the
                    // rename succeeds.
                    if (contentLength < 0 && !isCancelled() && destinationFile.renameTo(new File(finalFileName))) {
                        fileUri = Uri.fromFile(new File(finalFileName));
                    }
                } catch (MalformedURLException malformedURLException) {
                    // The error is logged and a notice is posted to the UI thread; this cast
                    // requires the adapter's context to be an Activity.
                    LoggerProvider.getLogger("jclient.log").severe("Lexivo: Downloading video, MalformedURLException: " + malformedURLException);
                    ((Activity) context).runOnUiThread(new MalformedUrlNotice(this));
                } catch (IOException e) {
                    LoggerProvider.getLogger("jclient.log").severe("Lexivo: Downloading video, IOException: " + e);
                    ((Activity) context).runOnUiThread(new DownloadErrorNotice(this));
                } finally {
                    // Streams and connection are released in the finally block whether the copy
                    // finished, failed or was cancelled: input first, then the connection, then
                    // output.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            LoggerProvider.getLogger("jclient.log").severe("Lexivo: Downloading video, close inputStream: " + e);
                            ((Activity) context).runOnUiThread(new StreamCloseErrorNotice(this));
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // If flush or close throws, the outer catch handles it; close runs either way.
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                    }
                }
            } catch (IOException e) {
                // Catches what flush or close throws in the finally block; the task still returns
                // normally, so onPostExecute runs.
                LoggerProvider.getLogger("jclient.log").severe("Lexivo: Downloading video, top try: " + e);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Runs on the UI thread after publishProgress and prepares the row's player from
            // fileUri as it stands then, normally the part file still growing.
            playerHolder.player.prepare(createVideoSource(WordVideoAdapter.this, fileUri));
            playerHolder.player.setPlayWhenReady(true);
        }

        @Override
        public void onPostExecute(Void result) {
            // Prepares again when the task ends, now from the final file if it was renamed; a
            // cancelled AsyncTask calls onCancelled instead and skips this.
            playerHolder.player.prepare(createVideoSource(WordVideoAdapter.this, fileUri));
            playerHolder.player.setPlayWhenReady(true);
        }
    }

    /**
     * Returns true when the file is in recentFilesPath, or is found in cacheDir and moved there. A
     * failed copy returns false. When it returns false, it evicts at most one file per
     * folder: cacheDir at 30000000 or more loses its oldest file, and recentFilesPath at 12000000
     * or more moves its oldest into cacheDir.
     */
    public boolean ensureCached(String fileName) {
        // Only the recent folder counts as present; a file there returns true with no size checks.
        String path = MainActivity.recentFilesPath + File.separator + fileName;
        boolean exist = (new File(path)).exists();
        if (!exist) {
            File cacheFile = new File(MainActivity.cacheDir + File.separator + fileName);
            if (cacheFile.exists()) {
                // Move the file from the cache into the recent files folder
                try {
                    InputStream cacheVideo = new FileInputStream(cacheFile);
                    // The stream goes to copyStreamToFolder under the same name, and the cache
                    // file is deleted only if that call does not throw.
                    CryptoUtil.copyStreamToFolder(cacheVideo, MainActivity.recentFilesPath, cacheFile.getName());
                    cacheFile.delete();
                } catch (IOException e) {
                    LoggerProvider.getLogger("jclient.log").severe("Lexivo: Cannot copy the file from cache to recent cache/delete from cache: " + e);
                    return false;
                }
                return true;
            }
            // Both sizes are measured before any eviction. A recent-folder size of -1 is taken as
            // a missing folder, which is created and counted as empty.
            long directorySize = ElsarixUtils.getFolderSize(MainActivity.cacheDir);
            long recentCacheSize = ElsarixUtils.getFolderSize(MainActivity.recentFilesPath);
            if (recentCacheSize == -1) {
                ElsarixUtils.createDirectories(MainActivity.recentFilesPath);
                recentCacheSize = 0;
            }
            if (directorySize >= 30000000L) {
                ElsarixUtils.deleteOldestFile(MainActivity.cacheDir);
            }
            if (recentCacheSize >= 12000000L) {
                ElsarixUtils.moveOldestFile(MainActivity.recentFilesPath, MainActivity.cacheDir);
            }
        }
        // True only when the file was already in the recent folder; after the eviction branch it
        // is false, so the caller goes on to download.
        return exist;
    }

    /**
     * Stored as each row view's tag, so a recycled row reuses its child views instead of finding
     * them again.
     */
    public static class VideoRowHolder {
        public TextView wordText;
        public ImageView thumbnail;
        public ImageView playButton;
        public SimpleExoPlayerView playerView;
        public LinearLayout videoContainer;
    }

    public final Context context;
    public final ArrayList<ExampleRecord> items;
    /**
     * Positions marked as selected; getView paints them dark, and a position never set reads as
     * false.
     */
    public final SparseBooleanArray selectedItems;
    public final Animation fadeAnimation;
    public final ReturnInfo returnInfo;

    public WordVideoAdapter(Context context, ArrayList<ExampleRecord> items, ReturnInfo returnInfo) {
        this.context = context;
        this.items = items;
        this.returnInfo = returnInfo;
        this.selectedItems = new SparseBooleanArray();

        // Fades from half to zero opacity over 200 ms at a constant rate.
        fadeAnimation = new AlphaAnimation(0.5f, 0.0f);
        fadeAnimation.setDuration(200);
        fadeAnimation.setInterpolator(new LinearInterpolator());
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        downloadTasks = new HashMap<>();
    }

    public static MediaSource createVideoSource(WordVideoAdapter adapter, Uri uri) {
        // The default data source factory reads file URIs and http URLs alike, so one call serves
        // cached files, part files and the remote address; exoplayer_video is the user agent
        // string.
        return new ExtractorMediaSource(uri, new DefaultDataSourceFactory(adapter.context, "exoplayer_video"), new DefaultExtractorsFactory(), null, null);
    }

    public final void hideVideo(SimpleExoPlayerView playerView, LinearLayout videoContainer) {
        playerView.setVisibility(View.INVISIBLE);
        // Setting the container's height to 0 removes the video area from the layout; getView
        // restores WRAP_CONTENT for the playing row. The cast requires the container to sit in a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        lp.height = 0;
        videoContainer.setLayoutParams(lp);
    }

    /**
     * The row whose player is shown; -1 means none, as no position is negative.
     */
    public int playingPosition = -1;
    public int selectedPosition = -1;
    public VideoPlayer videoPlayer;

    public void stopPlayback() {
        // Each player is stopped before it is released, and its field is set to null so a second
        // call does nothing.
        if (videoPlayer != null) {
            videoPlayer.player.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        VideoRowHolder holder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ExampleRecord currentItem = (ExampleRecord) getItem(position);
        // A null convertView means there is no row to recycle: a row is inflated and its child
        // views are kept in a holder stored as the tag.
        if (convertView == null) {
            view = vi.inflate(R.layout.word_video_row, parent, false);
            holder = new VideoRowHolder();
            holder.wordText = view.findViewById(R.id.textViewRow);
            holder.thumbnail = view.findViewById(R.id.Thumbnail);
            holder.playButton = view.findViewById(R.id.imageViewPlay);
            holder.playerView = view.findViewById(R.id.player);
            holder.videoContainer = view.findViewById(R.id.video_container);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VideoRowHolder)view.getTag();
        }
        // A recycled row may have been the expanded one, so it is collapsed first and reopened
        // below only if it sits at playingPosition.
        hideVideo(holder.playerView, holder.videoContainer);
        DatabaseManager databaseManager = MainActivity.database;
        // The id is put into the SQL with %d under Locale.US, so its digits stay ASCII whatever
        // the device locale; the query runs on the database's in-memory connection and statement.
        ArrayList wordList = databaseManager.queryWords(
                String.format(Locale.US, "SELECT * FROM words WHERE word_id=%d", currentItem.wordId),
                databaseManager.memoryConnection, databaseManager.memoryStatement, false, false);
        Word word;
        // Any count other than exactly one row, none or several, falls back to a fresh Word;
        // highlighting below runs only when the chosen Word's text is non-empty.
        if (wordList.size() == 1) {
            word = (Word) wordList.get(0);
        } else {
            word = new Word();
        }
        String htmlText = currentItem.example;
        if (!word.word.isEmpty()) {
            /*
             * Find the word in the sentence and colour it red.
             */
            final String textToMatch = currentItem.example;
            // The word is quoted, so a dot or bracket in it matches only itself.
            String quotedWord = Pattern.quote(word.word);
            // Forms of the word bounded by a space, quote, newline or hyphen, with optional s, es,
            // ing or ed. For example, with the word run in "She runs fast", the space+run+"s "
            // alternative matches " runs ", spaces included.
            String regexWord1 = "(" + Pattern.quote(" " + word.word + " ")
                    + "|" + Pattern.quote("\"" + word.word + " ")
                    + "|" + " " + quotedWord + "s "
                    + "|" + " " + quotedWord + "s" + "\n"
                    + "|" + " " + quotedWord + "es "
                    + "|" + " " + quotedWord + "es" + "\n"
                    + "|" + "\n" + quotedWord + " "
                    + "|" + " " + quotedWord + "\n"
                    + "|" + " " + quotedWord + "ing"
                    + "|" + "\n" + quotedWord + "ing"
                    + "|" + "-" + quotedWord + " "
                    + "|" + " " + quotedWord + "ed"
                    + "|" + "\n" + quotedWord + "ed" + ")";
            // Matches that end with a punctuation mark, which is cut off below ("?" and "." are
            // escaped so they match only themselves)
            String regexWord2 = "(" + Pattern.quote("\"" + word.word + "\"")
                    + "|" + Pattern.quote(" " + word.word + "\"")
                    + "|" + " " + quotedWord + ":"
                    + "|" + " " + quotedWord + "s:"
                    + "|" + " " + quotedWord + "es:"
                    + "|" + " " + quotedWord + "ing:"
                    + "|" + " " + quotedWord + "ed:"
                    + "|" + " " + quotedWord + "'"
                    + "|" + " " + quotedWord + ","
                    + "|" + " " + quotedWord + "s,"
                    + "|" + " " + quotedWord + "es,"
                    + "|" + " " + quotedWord + "ing,"
                    + "|" + " " + quotedWord + "ed,"
                    + "|" + " " + quotedWord + "\\?"
                    + "|" + " " + quotedWord + "s\\?"
                    + "|" + " " + quotedWord + "es\\?"
                    + "|" + " " + quotedWord + "ing\\?"
                    + "|" + " " + quotedWord + "ed\\?"
                    + "|" + " " + quotedWord + "!"
                    + "|" + " " + quotedWord + "s!"
                    + "|" + " " + quotedWord + "es!"
                    + "|" + " " + quotedWord + "ing!"
                    + "|" + " " + quotedWord + "ed!"
                    + "|" + " " + quotedWord + "-"
                    + "|" + " " + quotedWord + "s-"
                    + "|" + " " + quotedWord + "es-"
                    + "|" + " " + quotedWord + "ing-"
                    + "|" + " " + quotedWord + "ed-"
                    + "|" + " " + quotedWord + "s\\."
                    + "|" + " " + quotedWord + "es\\."
                    + "|" + " " + quotedWord + "ing\\."
                    + "|" + " " + quotedWord + "ed\\."
                    + "|" + " " + quotedWord + "\\."
                    + ")";
            // CASE_INSENSITIVE lets a capitalised form match, and group() returns the text as
            // written in the sentence, so the replace below finds it.
            Pattern pattern1 = Pattern.compile(regexWord1, Pattern.CASE_INSENSITIVE);
            Pattern pattern2 = Pattern.compile(regexWord2, Pattern.CASE_INSENSITIVE);
            Matcher matcher1 = pattern1.matcher(textToMatch);
            Matcher matcher2 = pattern2.matcher(textToMatch);
            String result = "";
            if (matcher1.find()) {
                result = matcher1.group();
            }
            // A punctuation match replaces one from the first pattern. Every alternative ends in a
            // single mark, so one character is cut: in "Can you run?" the match " run?" becomes "
            // run".
            if (matcher2.find()) {
                result = matcher2.group();
                result = result.substring(0, result.length() - 1);
            }
            // An empty result means neither pattern found the word, and the sentence is shown
            // unmarked.
            if (!result.isEmpty()) {
                // Every occurrence of the match, taken literally, is wrapped in a red font tag.
                htmlText = textToMatch.replace(result, String.format(Locale.US, "%s%s%s", "<font color=\"#EC0808\">", result, "</font>"));
            }
            // Html.fromHtml treats a raw newline as plain whitespace, so line breaks become br
            // tags; this runs only when the word text is non-empty.
            htmlText = htmlText.replace("\n", "<br />");
        }
        holder.wordText.setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);
        holder.thumbnail.setBackgroundResource(R.drawable.ic_keyboard_voice_red_24dp);
        // Listeners are made fresh on every bind with this position and item, so a recycled row
        // never acts on the data it showed before.
        holder.thumbnail.setOnClickListener(new PronunciationClickListener(this, holder, position, currentItem));
        holder.playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_black_24dp);
        // Only the playing row expands its container, shows the pause icon in place of the play
        // icon set just above, and gets the shared videoPlayer.
        if (position == playingPosition) {
            holder.playerView.setVisibility(View.VISIBLE);
            holder.videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.playButton.setBackgroundResource(R.drawable.ic_pause_circle_filled_red_24dp);
            holder.playerView.setPlayer(videoPlayer);
        } else {
            hideVideo(holder.playerView, holder.videoContainer);
        }
        holder.playerView.setControllerHideOnTouch(true);
        holder.playerView.setOnTouchListener(new PlayerTouchListener(holder));
        holder.playButton.setOnClickListener(new VideoPlayClickListener(this, holder, position, currentItem));
        // Selection colour is set on every bind, since a recycled row may still carry the previous
        // row's background.
        view.setBackgroundColor(selectedItems.get(position) ? context.getResources().getColor(R.color.colorPrimaryDark) : Color.TRANSPARENT);
        return view;
    }
}
