/*
 * Tests the word-video list adapter under Robolectric: which part of an example row is
 * highlighted, the click that plays an example's audio from the recent or the cache folder, the
 * size limits of those two folders, and the resumable video download task. setUp points
 * MainActivity's static cacheDir and recentFilesPath into a per-test temporary folder and builds
 * an adapter on a plain activity. Download tests start an HttpServer on this machine whose paths
 * choose its behaviour, and tearDown stops it and calls AppTestSupport.reset. Each download waits
 * for the task's background work, then idles the main looper so results posted to the main thread
 * (player preparation, toasts) are applied before the assertions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import ir.elsarix.AppTestSupport;
import ir.elsarix.MainActivity;
import ir.elsarix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * An example row's rules: the word's highlight, its audio from the recent or cache folder, the
 * folders' size limits, and the video download (on a server on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplesTest {
    /**
     * Gives each test new cache and recent folders, which are deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private WordVideoAdapter adapter;
    private HttpServer server;
    private String base;
    /**
     * The Range header of each request in arrival order, stored as "null" when absent, so tests
     * can see whether a download resumed and from which byte.
     */
    private final List<String> ranges = new ArrayList<>();
    /**
     * Filled by startServer from a fixed seed, so every run serves the same 5000 bytes and a
     * download can be compared byte for byte.
     */
    private final byte[] body = new byte[5000];

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.cacheDir = tmp.newFolder("cache").getPath();
        // The recent folder is only named here, not created, so the first ensureCached call can be
        // seen creating it.
        MainActivity.recentFilesPath = new File(tmp.getRoot(), "recent").getPath();
        adapter = new WordVideoAdapter(activity, new ArrayList<>(), new ReturnInfo("w", 1L, 1, 1, "ALL", 1, 7));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        AppTestSupport.reset();
    }

    /**
     * Serves body at any path (honouring "Range: bytes=N-"), and 404 under /missing/. Under /whole/
     * it ignores the range; a path with "chunked" gives no length; under /cut/ the connection
     * breaks halfway through the rest.
     */
    private void startServer() throws IOException {
        new Random(7).nextBytes(body);
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            String path = exchange.getRequestURI().getPath();
            // String.valueOf turns a missing header into "null", which the download test compares
            // against.
            ranges.add(String.valueOf(range));
            if (path.startsWith("/missing/")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Every non-digit is stripped, so "bytes=2000-" gives from=2000 and a 206 reply
                // carrying the last 3000 bytes; no header, or a /whole/ path, starts at 0 with a
                // 200.
                int from = range == null || path.startsWith("/whole/") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // For HttpServer a length of 0 means a chunked body with no Content-Length, and -1
                // (the 404 case) means no body at all.
                exchange.sendResponseHeaders(from == 0 ? 200 : 206, path.contains("chunked") ? 0 : body.length - from);
                if (path.startsWith("/cut/")) {
                    // Sends half of the remaining bytes, 2500 from 0 or 1500 from 2000, and then
                    // throws, so exchange.close is never reached and the client sees a body cut
                    // short.
                    exchange.getResponseBody().write(body, from, (body.length - from) / 2);
                    exchange.getResponseBody().flush();
                    throw new IOException("connection lost");
                }
                exchange.getResponseBody().write(body, from, body.length - from);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * setLength gives the file the requested size without writing content; the modification time
     * decides which file the cache-limit code treats as oldest.
     */
    private static File file(String folder, String name, int length, long modified) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        file.setLastModified(modified);
        return file;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise reads the text of the first child of the
        // toast's view.
        return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    private VideoPlayer newPlayer() {
        return new VideoPlayer(new VideoRenderersFactory(activity),
                new DataSourceFactory(new DataSourceFactories.Factory(new VideoBandwidthMeter())), new VideoTrackSelector());
    }

    /**
     * The task is an inner class bound to this adapter; get waits up to 10 seconds for the
     * background part, and idling the main looper then runs whatever the task posted to the main
     * thread.
     */
    private void download(String url, String name, VideoPlayer player) throws Exception {
        WordVideoAdapter.VideoDownloadTask task = adapter.new VideoDownloadTask(url, name, player);
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the row for a position and returns the trimmed text under its first
     * ForegroundColorSpan, or "" when the row has none.
     */
    private static String highlighted(WordVideoAdapter adapter, int position, ListView parent) {
        TextView text = ((WordVideoAdapter.VideoRowHolder) adapter.getView(position, null, parent).getTag()).wordText;
        Spanned spanned = (Spanned) text.getText();
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        return spans.length == 0 ? "" : spanned.subSequence(spanned.getSpanStart(spans[0]),
                spanned.getSpanEnd(spans[0])).toString().trim();
    }

    @Test
    public void exampleRowHighlightsTheWord() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        long wordId;
        String w;
        // Picks a word from the running app's in-memory words table that has more than two
        // characters and only lowercase letters, so the adapter can find its text by wordId.
        try (ResultSet set = MainActivity.database.memoryStatement.executeQuery(
                "SELECT word_id, word FROM words WHERE length(word) > 2 AND word NOT GLOB '*[^a-z]*' LIMIT 1")) {
            set.next();
            wordId = set.getLong(1);
            w = set.getString(2);
        }
        String[] sentences = {"I saw the " + w + " today.", "Is it " + w + ", or not?", "Two " + w + "s here",
                "She said \"" + w + "\" twice", "A x" + w + " here", "first line\n" + w + " second"};
        ArrayList<ExampleRecord> items = new ArrayList<>();
        for (String sentence : sentences) {
            ExampleRecord item = new ExampleRecord();
            item.wordId = wordId;
            item.example = sentence;
            items.add(item);
        }
        WordVideoAdapter rows = new WordVideoAdapter(main, items, new ReturnInfo("", -1L, 0, -1, "", -1, 5));
        ListView parent = new ListView(main);
        // Punctuation after the word does not stop the match, the plural highlights the word with
        // its s, a leading quote mark is inside the span, the word inside a longer word such as
        // "x" + w gets no span, and a word after a newline is still found.
        assertEquals(w, highlighted(rows, 0, parent));
        assertEquals(w, highlighted(rows, 1, parent));
        assertEquals(w + "s", highlighted(rows, 2, parent));
        assertEquals("\"" + w, highlighted(rows, 3, parent));
        assertEquals("", highlighted(rows, 4, parent));
        assertEquals(w, highlighted(rows, 5, parent));
        // A word with regular-expression characters is matched as it is written.
        MainActivity.database.memoryStatement.execute("INSERT INTO words VALUES (990001, 'C++', 'NOUN', 'S IY1', 'x')");
        ExampleRecord code = new ExampleRecord();
        code.wordId = 990001;
        code.example = "I love C++.";
        // A row added after the adapter was built is shown at position 6, so the adapter reads
        // from the list it was given.
        items.add(code);
        assertEquals("C++", highlighted(rows, 6, parent));
        TextView last = ((WordVideoAdapter.VideoRowHolder) rows.getView(5, null, parent).getTag()).wordText;
        // Highlighting only adds spans; the row text, newline included, is left as written.
        assertEquals("first line\n" + w + " second", last.getText().toString());
    }

    @Test
    public void exampleAudioFromRecentOrCacheFolder() throws Exception {
        WordVideoAdapter.VideoRowHolder holder = new WordVideoAdapter.VideoRowHolder();
        holder.thumbnail = new ImageView(activity);
        // Three examples of word 7 whose files follow the wordId_exampleId-0 pattern: example 8 is
        // in the recent folder, example 9 only in the cache folder as an mp4, and example 10 is in
        // the recent folder but fails when played.
        ExampleRecord[] samples = new ExampleRecord[3];
        for (int i = 0; i < 3; i++) {
            samples[i] = new ExampleRecord();
            samples[i].wordId = 7;
            samples[i].exampleId = 8 + i;
        }
        String recent = MainActivity.recentFilesPath;
        File inRecent = file(recent, "7_8-0.mp3", 10, 1000);
        File fromCache = file(MainActivity.cacheDir, "7_9-0.mp4", 10, 1000);
        File broken = file(recent, "7_10-0.mp3", 10, 1000);
        File moved = new File(recent, fromCache.getName());
        // Media info is registered for the moved path, not the cache path, because playback starts
        // only after the file has been moved into the recent folder.
        for (File f : new File[]{inRecent, moved}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("not audio"));
        // A video playing in the list is stopped for the audio.
        VideoPlayer video = newPlayer();
        // A playing video is set as the adapter's current video, so the first audio click must
        // stop it.
        video.player.prepare(WordVideoAdapter.createVideoSource(adapter, android.net.Uri.fromFile(inRecent)));
        video.player.setPlayWhenReady(true);
        adapter.videoPlayer = video;
        adapter.currentVideoUrl = "https://video";

        new PronunciationClickListener(adapter, holder, 0, samples[0]).onClick(holder.thumbnail);
        MediaPlayer audio = adapter.mediaPlayer;
        assertTrue(audio.isPlaying());
        assertEquals(DataSource.toDataSource(inRecent.getPath()), shadowOf(audio).getDataSource());
        assertFalse(video.playbackHandle.active);
        assertEquals(1, video.player.playbackState);
        // The same row again stops it.
        new PronunciationClickListener(adapter, holder, 0, samples[0]).onClick(holder.thumbnail);
        assertNull(adapter.mediaPlayer);
        assertFalse(audio.isPlaying());

        new PronunciationClickListener(adapter, holder, 1, samples[1]).onClick(holder.thumbnail);
        // The cached file is moved, not copied, into the recent folder, and the player is given
        // its new path.
        assertFalse(fromCache.exists());
        assertTrue(moved.exists());
        assertEquals(DataSource.toDataSource(moved.getPath()), shadowOf(adapter.mediaPlayer).getDataSource());
        assertTrue(adapter.mediaPlayer.isPlaying());

        new PronunciationClickListener(adapter, holder, 2, samples[2]).onClick(holder.thumbnail);
        // Example 10's file exists, yet the player's failure on it is reported with the
        // file-not-found message.
        assertEquals(activity.getString(R.string.word_errors_file_not_found), toastText());

        // A word's own sound: each play's player is released when the sound ends or fails.
        List<MediaPlayer> made = new ArrayList<>();
        // Records every MediaPlayer created, so each play's own player can be checked; the first
        // reaches END after its completion callback, and the second reaches END because its file
        // fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        ElsarixUtils.playWordAudio(activity, "7_8-0");
        assertTrue(made.get(0).isPlaying());
        shadowOf(made.get(0)).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
        ElsarixUtils.playWordAudio(activity, "7_10-0");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(1)).getState());
    }

    @Test
    public void cacheFoldersKeepTheirLimits() throws Exception {
        String recent = MainActivity.recentFilesPath;
        String cache = MainActivity.cacheDir;
        // A missing recent folder is made.
        assertFalse(adapter.ensureCached("a.mp4"));
        assertTrue(new File(recent).isDirectory());

        // 11,999,000 plus 999 is 11,999,999 bytes, one under the limit, so this call moves
        // nothing.
        File old = file(recent, "old.mp4", 11_999_000, 1_000_000L);
        File young = file(recent, "young.mp4", 999, 2_000_000L);
        assertFalse(adapter.ensureCached("b.mp4"));
        assertTrue(old.exists());
        // At 12,000,000 bytes the recent folder's oldest file goes to the cache folder.
        file(recent, "young.mp4", 1000, 2_000_000L);
        assertFalse(adapter.ensureCached("b.mp4"));
        assertFalse(old.exists());
        assertTrue(young.exists());
        File oldInCache = new File(cache, "old.mp4");
        assertEquals(11_999_000, oldInCache.length());
        // At 30,000,000 bytes the cache folder's oldest file is deleted.
        File oldest = file(cache, "oldest.mp4", 18_001_000, 500_000L);
        // The 11,999,000 bytes moved in plus 18,001,000 make exactly 30,000,000; oldest's time of
        // 500,000 is earlier than old's 1,000,000, so oldest is the file removed.
        assertFalse(adapter.ensureCached("b.mp4"));
        assertFalse(oldest.exists());
        assertTrue(oldInCache.exists());
        // A file found in the cache folder moves back to the recent folder.
        assertTrue(adapter.ensureCached("old.mp4"));
        assertFalse(oldInCache.exists());
        assertEquals(11_999_000, new File(recent, "old.mp4").length());
        assertTrue(adapter.ensureCached("young.mp4"));
    }

    @Test
    public void videoDownloadWritesResumesAndRenames() throws Exception {
        startServer();
        String recent = MainActivity.recentFilesPath;
        VideoPlayer player = newPlayer();
        int[] prepares = {0};
        // Counts state changes that report playbackState 2; a download without a part file is
        // expected to give two of them.
        player.player.addListener(new PlayerStateListener(adapter) {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                prepares[0] += playbackState == 2 ? 1 : 0;
            }
        });
        // With no part file the request has no Range header; the data is written to the
        // _downloading name first and renamed when complete, and the player is then pointed at the
        // finished file.
        download(base + "/v/1_2-0.mp4", "1_2-0.mp4", player);
        File done = new File(recent, "1_2-0.mp4");
        assertArrayEquals(body, Files.readAllBytes(done.toPath()));
        assertFalse(new File(recent, "1_2-0_downloading.mp4").exists());
        assertEquals("null", ranges.get(0));
        assertEquals(done.getPath(), ((ExtractorMediaSource) player.player.source).uri.getPath());
        assertTrue(player.player.playWhenReady);
        // Prepared once while the file arrives and once when it is whole.
        assertEquals(2, prepares[0]);

        File part = new File(recent, "3_4-0_downloading.mp4");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(body, 0, 2000);
        }
        download(base + "/v/3_4-0.mp4", "3_4-0.mp4", player);
        // The 2000-byte part file makes the task ask for the remaining bytes from offset 2000; the
        // finished file equals the body, so the part was kept and continued.
        assertEquals("bytes=2000-", ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(new File(recent, "3_4-0.mp4").toPath()));
        assertFalse(part.exists());
        // A finished file is not fetched again.
        download(base + "/v/3_4-0.mp4", "3_4-0.mp4", player);
        // Still two requests: with the finished file present the task makes no request.
        assertEquals(2, ranges.size());
        // A server that ignores the range sends the whole file, which replaces the part.
        file(recent, "11_1-0_downloading.mp4", 2000, 1000);
        // The server answers 200 from byte 0 despite the 2000-byte part, and the result equals the
        // body, so the part was replaced rather than appended to.
        download(base + "/whole/11_1-0.mp4", "11_1-0.mp4", player);
        assertArrayEquals(body, Files.readAllBytes(new File(recent, "11_1-0.mp4").toPath()));
        // A download that breaks off stays a part file, with or without a length.
        try (FileOutputStream out = new FileOutputStream(new File(recent, "12_1-0_downloading.mp4"))) {
            out.write(body, 0, 2000);
        }
        // From the 2000-byte part the server sends 1500 more bytes and drops, so the part grows
        // past 2000 without being renamed; the chunked cut from byte 0 sends 2500 with no length
        // and also leaves no finished file.
        download(base + "/cut/12_1-0.mp4", "12_1-0.mp4", player);
        download(base + "/cut/chunked/13_1-0.mp4", "13_1-0.mp4", player);
        assertFalse(new File(recent, "12_1-0.mp4").exists());
        assertFalse(new File(recent, "13_1-0.mp4").exists());
        assertTrue(new File(recent, "12_1-0_downloading.mp4").length() > 2000);
        // A chunked reply with no Content-Length that does arrive whole is still renamed to the
        // finished name.
        download(base + "/chunked/14_1-0.mp4", "14_1-0.mp4", player);
        assertArrayEquals(body, Files.readAllBytes(new File(recent, "14_1-0.mp4").toPath()));

        // Any status but 200 and 206 leaves the part file for later.
        File kept = file(recent, "5_6-0_downloading.mp4", 100, 1000);
        download(base + "/missing/5_6-0.mp4", "5_6-0.mp4", player);
        assertEquals(100, kept.length());
        assertFalse(new File(recent, "5_6-0.mp4").exists());

        // A URL without a scheme fails before any request and shows the URL error toast.
        download("no-scheme/7_8-0.mp4", "7_8-0.mp4", player);
        assertEquals(activity.getString(R.string.video_error_url), toastText());
        int closed;
        // Binding port 0 and closing the socket yields a port with nothing listening, so the next
        // download fails to connect and shows the download error toast.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        download("http://127.0.0.1:" + closed + "/9_9-0.mp4", "9_9-0.mp4", player);
        assertEquals(activity.getString(R.string.video_error_download), toastText());
    }

    @Test
    public void serverFilesDownloadIntoFolder() throws Exception {
        startServer();
        // The file is saved in the recent folder under the name at the end of the URL's path; a
        // 404 makes the call throw an Error.
        ElsarixUtils.downloadToRecentFiles(base + "/tts/bird.mp3");
        assertArrayEquals(body, Files.readAllBytes(new File(MainActivity.recentFilesPath, "bird.mp3").toPath()));
        assertThrows(Error.class, () -> ElsarixUtils.downloadToRecentFiles(base + "/missing/owl.mp3"));
    }
}
