/*
 * Checks what starting MainActivity does to the local and in-memory databases and to its static
 * fields. The cases are a first start, a restart after a newer settings row is added, a second
 * screen built while the first one's load is paused, and a start where no settings row can be
 * stored. Every test starts through AppTestSupport.startMain(). Before a repeated start,
 * MovieRepository.init is called again with the same Application. Settings are read back from the
 * local connection, and content is read from the memory connection.
 */
package ir.elsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import unnamed.DatabaseManager;
import unnamed.LoggerProvider;
import unnamed.MovieRepository;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Stops the last awaited screen's task loop and clears MainActivity's statics, because
        // they outlive the Robolectric activity between tests.
        AppTestSupport.reset();
    }

    /**
     * The action button's label is how these tests tell whether a start ended on Start or on
     * Continue.
     */
    private static String action(MainActivity main) {
        return ((Button) main.findViewById(R.id.btn_main_action)).getText().toString();
    }

    private static int count(String sql) {
        DatabaseManager db = MainActivity.database;
        // Settings live on the local connection, so counts go through it and not through the
        // in-memory one.
        return db.queryFirstInt(sql, db.localConnection, db.localStatement);
    }

    @Test
    public void firstStartRestoresContentAndSeedsSettings() throws Exception {
        AppTestSupport.startMain();
        DatabaseManager db = MainActivity.database;
        // Restored content is read through the memory connection; more than 200 words shows that
        // the sample content was loaded.
        assertTrue(db.queryFirstInt("SELECT COUNT(*) FROM words", db.memoryConnection, db.memoryStatement) > 200);
        // The schema version of the local database after the first start.
        assertEquals(3, db.getDbVersion(db.localConnection, db.localStatement));
        assertEquals(1, count("SELECT COUNT(*) FROM settings"));
        // queryFirstInt takes the first row, so this is the id of the movie whose title sorts
        // first; the seeded settings use it for the movies screen.
        int first = db.queryFirstInt("SELECT movie_id FROM basic ORDER BY title ASC", db.memoryConnection, db.memoryStatement);
        assertEquals(first, MainActivity.settings.movieIdMovies);
        // The education movie is seeded as -3, the same id that WordRepository.getWords turns into
        // a null movie argument.
        assertEquals(-3, MainActivity.settings.movieIdEdu);
        assertEquals(-1, MainActivity.settings.level);
        assertTrue(MainActivity.phonemeTable.size() > 90);
        // Links the repository's first movie to that same first-by-title movie through its stored
        // genres string.
        assertTrue(MainActivity.database.getGenresString(first).equals(MovieRepository.movies.get(0).genres));

        // The app's log keeps its file after a garbage collection.
        System.gc();
        // The garbage collection runs first, so this line checks that the logger still writes to
        // the file with suffix .0 in logDir afterwards.
        LoggerProvider.getLogger("jclient.log").info("still logged");
        assertTrue(new String(Files.readAllBytes(new File(MainActivity.logDir, "jclient.log.0").toPath()),
                StandardCharsets.UTF_8).contains("still logged"));
    }

    /**
     * Two settings rows exist after the insert, and the restart must read the one with the later
     * create_time.
     */
    @Test
    public void laterStartKeepsTheNewestSettings() throws Exception {
        AppTestSupport.startMain();
        DatabaseManager db = MainActivity.database;
        // The short sleep puts the new row's millisecond create_time after the seeded one.
        Thread.sleep(5);
        // julianday('now') minus 2440587.5 is the number of days since the Unix epoch, and
        // multiplying by 86400000 turns that into epoch milliseconds. At the epoch itself the
        // result would be 0.
        db.executeUpdate("INSERT INTO settings (theme, level, create_time) VALUES (7, 3, CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER))",
                db.localConnection, db.localStatement);
        // Re-initialises the repository against the same Application before the screen is built
        // again.
        MovieRepository.init(RuntimeEnvironment.getApplication());
        AppTestSupport.startMain();
        assertEquals(3, MainActivity.settings.level);
        assertEquals(7, MainActivity.settings.theme);
        // The restart stores no row of its own: the two rows are the seeded one and the inserted
        // one.
        assertEquals(2, count("SELECT COUNT(*) FROM settings"));
    }

    /**
     * A second screen is created while the first screen's load is parked; it must still end on the
     * Continue label that the stored level 3 gives.
     */
    @Test
    public void screenMadeAgainDuringTheLoadShowsTheStoredLevel() throws Exception {
        AppTestSupport.startMain();
        DatabaseManager db = MainActivity.database;
        // The stored level is what turns the main action into Continue, as the last test shows
        // with Start when no row exists.
        db.executeUpdate("UPDATE settings SET level=3", db.localConnection, db.localStatement);
        MovieRepository.init(RuntimeEnvironment.getApplication());
        // Clears the statics but leaves the database files, so the next load reads the updated
        // row.
        AppTestSupport.reset();
        // The first screen's load waits just before it reads the settings row.
        CountDownLatch paused = new CountDownLatch(1);
        // The test thread counts this latch down to let the parked load go on.
        CountDownLatch resume = new CountDownLatch(1);
        // The log handler is used as a hook: it blocks whichever thread logs the settings message,
        // for at most 30 seconds. That thread is the first screen's load, since the test thread is
        // waiting on paused at the time.
        Handler pause = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // The paused.getCount() check makes only the first matching record block; the
                // second screen's load logs the same message and passes straight through.
                if (record.getMessage().startsWith("There is a setting") && paused.getCount() > 0) {
                    paused.countDown();
                    try {
                        resume.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // On the parent logger, which the screen's new log setup leaves alone.
        LoggerProvider.getLogger("").addHandler(pause);
        // setup() runs create through resume, and this screen's load then stops inside the handler
        // on its own thread.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity again = null;
        try {
            // Fails if the first load did not reach the settings read within 30 seconds.
            assertTrue(paused.await(30, TimeUnit.SECONDS));
            // The second screen loads completely while the first one is still parked.
            again = AppTestSupport.awaitLoad(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertEquals(again.getString(R.string.btn_continue), action(again));
        } finally {
            // The finally block first releases the parked load, even if an assertion failed, and
            // then removes the hook. awaitLoad(first) makes the first screen the one that reset()
            // stops, so the second screen's loop is stopped here by hand.
            resume.countDown();
            LoggerProvider.getLogger("").removeHandler(pause);
            AppTestSupport.awaitLoad(first);
            if (again != null) {
                again.stopRequested = true;
            }
        }
    }

    /**
     * No settings row exists, and a trigger aborts every insert; the start must still finish and
     * show Start.
     */
    @Test
    public void settingsThatCannotBeStoredStillLetTheAppStart() {
        AppTestSupport.startMain();
        DatabaseManager db = MainActivity.database;
        db.executeUpdate("DELETE FROM settings", db.localConnection, db.localStatement);
        // RAISE(ABORT) in a BEFORE INSERT trigger makes every insert into settings fail with the
        // given message.
        db.executeUpdate("CREATE TRIGGER refuse BEFORE INSERT ON settings BEGIN SELECT RAISE(ABORT, 'disk full'); END",
                db.localConnection, db.localStatement);
        MovieRepository.init(RuntimeEnvironment.getApplication());
        MainActivity main = AppTestSupport.startMain();
        assertEquals(main.getString(R.string.btn_start), action(main));
        // Nothing was stored, yet the phoneme table was still loaded.
        assertEquals(0, count("SELECT COUNT(*) FROM settings"));
        assertNotNull(MainActivity.phonemeTable);
    }
}
