/*
 * Runs DatabaseManager against the bundled sample content and a user database file built in a new
 * temporary folder for each test. setUp makes the folder, the userDatabase helper may then write a
 * file at a chosen version, and only after that does open() build the manager, so the manager
 * finds that file at startup. Migration tests check that versions 1 and 2 end at version 3 with
 * their rows carried across, that a failing migration leaves the old tables readable, and that an
 * unknown version stops construction. tearDown closes both connection pairs whenever open() ran.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * DatabaseManager on the bundled sample content and a user database in a temporary folder.
 */
public class DataLayerTest {
    /**
     * New for every test, so no database file or leftover temporary file carries over from one
     * test to the next.
     */
    private File dir;
    /**
     * Set only by open(); it stays null in tests that build the manager themselves or whose
     * construction fails, which is why tearDown checks it.
     */
    private DatabaseManager db;

    @Before
    public void setUp() throws IOException {
        dir = Files.createTempDirectory("elsarix").toFile();
    }

    /**
     * Closes the local and the memory connection/statement pairs separately, because the manager
     * holds both open after construction.
     */
    @After
    public void tearDown() {
        if (db != null) {
            db.closeQuietly(db.localConnection, db.localStatement);
            db.closeQuietly(db.memoryConnection, db.memoryStatement);
        }
    }

    /**
     * The folder is passed twice, once with a trailing separator and once without; the sample
     * content is opened by a path relative to the working directory, so the tests must run from
     * the module root.
     */
    private DatabaseManager open() throws IOException {
        db = new DatabaseManager(dir.getPath() + File.separator,
                new FileInputStream("src/main/res/raw/sample_content.bin"), dir.getPath());
        return db;
    }

    private void userDatabase(int version, String... sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "elsarix.db")); Statement s = c.createStatement()) {
            for (String line : sql) {
                s.execute(line);
            }
            s.execute("PRAGMA user_version = " + version);
        }
    }

    /**
     * Reads one integer through the manager's local connection, for tables the manager offers no
     * query for, such as the unmigrated favorit_words.
     */
    private static int firstInt(DatabaseManager db, String sql) {
        return db.queryFirstInt(sql, db.localConnection, db.localStatement);
    }

    /**
     * Version 1 has the misspelled favorit_words table and camelCase settings columns; after open
     * the version reads 3, and settings values move to their new fields (movieIdAll 2 to
     * movieIdMovies, allPos VERB to moviesPos, favoritPos NOUN to favoritePos), while level, which
     * version 1 lacks, reads -1.
     */
    @Test
    public void version1IsMigratedWithItsRows() throws Exception {
        userDatabase(1,
                "CREATE TABLE favorit_words (word_id INTEGER NOT NULL, pos TEXT NOT NULL, count INTEGER NOT NULL DEFAULT 0, create_time INTEGER NOT NULL DEFAULT 0)",
                "INSERT INTO favorit_words VALUES (7, 'NOUN', 3, 100)",
                "CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, theme INTEGER, movieIdAll INTEGER, movieIdFav INTEGER, allPos TEXT, popularPos TEXT, commonPos TEXT, favoritPos TEXT, modifyTime INTEGER, createTime INTEGER)",
                "INSERT INTO settings VALUES (1, 5, 2, 3, 'VERB', 'ADJ', 'ALL', 'NOUN', 10, 20)");
        open();
        assertEquals(3, db.getDbVersion(db.localConnection, db.localStatement));
        assertEquals(1, db.countFavoriteWord(7));
        ProgressState settings = db.querySettings("SELECT * FROM settings", db.localConnection, db.localStatement);
        assertEquals(2, settings.movieIdMovies);
        assertEquals(3, settings.movieIdFav);
        assertEquals("VERB", settings.moviesPos);
        assertEquals("NOUN", settings.favoritePos);
        assertEquals(-1, settings.level);
        // Both inserts returning 0 show that the contact and status tables exist once the
        // migration has finished.
        assertEquals(0, db.insertWaContact("98912@x"));
        assertEquals(0, db.insertStatus(new MovieStatus()));
    }

    /**
     * The version 2 settings row is inserted with only theme, movie_id_edu, word_num and
     * create_time, so every other column takes its declared default; the test checks that 12 and 6
     * survive into the version 3 fields.
     */
    @Test
    public void version2IsMigratedWithItsRows() throws Exception {
        userDatabase(2,
                "CREATE TABLE favorite_words (word_id INTEGER NOT NULL, pos TEXT NOT NULL, count INTEGER NOT NULL DEFAULT 0, create_time INTEGER NOT NULL DEFAULT 0)",
                "INSERT INTO favorite_words VALUES (9, 'VERB', 1, 100)",
                "CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, theme INTEGER, movie_id_movies INTEGER DEFAULT -3, movie_id_fav INTEGER DEFAULT -3, movie_id_edu INTEGER, movies_pos TEXT DEFAULT 'ALL', popular_pos TEXT DEFAULT 'ALL', common_pos TEXT DEFAULT 'ALL', favorite_pos TEXT DEFAULT 'ALL', word_num INTEGER, modify_time INTEGER DEFAULT 0, create_time INTEGER)",
                "INSERT INTO settings (theme, movie_id_edu, word_num, create_time) VALUES (4, 12, 6, 30)");
        open();
        assertEquals(3, db.getDbVersion(db.localConnection, db.localStatement));
        assertEquals(1, db.countFavoriteWord(9));
        ProgressState settings = db.querySettings("SELECT * FROM settings", db.localConnection, db.localStatement);
        assertEquals(12, settings.movieIdEdu);
        assertEquals(6, settings.wordNum);
        assertEquals(0, db.insertStatus(new MovieStatus()));
    }

    @Test
    public void failedMigrationKeepsTheOldTables() throws Exception {
        // This version 1 settings table lacks columns that the migration copies.
        userDatabase(1,
                "CREATE TABLE favorit_words (word_id INTEGER NOT NULL, pos TEXT NOT NULL, count INTEGER NOT NULL DEFAULT 0, create_time INTEGER NOT NULL DEFAULT 0)",
                "INSERT INTO favorit_words VALUES (7, 'NOUN', 3, 100)",
                "CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, theme INTEGER, movieIdAll INTEGER)",
                "INSERT INTO settings VALUES (1, 5, 2)");
        open();
        // After the failed step the version still reads 1, and the old favorit_words count (3) and
        // movieIdAll value (2) are unchanged, so nothing is left half applied.
        assertEquals(1, db.getDbVersion(db.localConnection, db.localStatement));
        assertEquals(3, firstInt(db, "SELECT count FROM favorit_words WHERE word_id=7"));
        assertEquals(2, firstInt(db, "SELECT movieIdAll FROM settings"));
    }

    @Test
    public void brokenBackupIsNotRestored() throws Exception {
        // A whole database left in the temporary file by an earlier start is not taken instead.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "elsarix_cache.data")); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE words (word_id INTEGER)");
        }
        // The temporary file holds a valid SQLite database with a words table, while the content
        // stream is only five bytes; construction must fail with ExceptionInInitializerError
        // rather than open the leftover file.
        assertThrows(ExceptionInInitializerError.class, () -> new DatabaseManager(dir.getPath() + File.separator,
                new ByteArrayInputStream(new byte[5]), dir.getPath()));
    }

    @Test
    public void unknownVersionStopsTheOpen() throws Exception {
        // A user_version of 9 matches no known migration, so construction must fail and log the
        // version message.
        userDatabase(9);
        List<String> logged = new ArrayList<>();
        // Keeps only the message text of each record; flush and close have nothing to release.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        LoggerProvider.getLogger("jclient.log").addHandler(handler);
        try {
            assertThrows(ExceptionInInitializerError.class, this::open);
        } finally {
            LoggerProvider.getLogger("jclient.log").removeHandler(handler);
        }
        assertTrue(logged.contains("Wrong version of database."));
    }

    @Test
    public void favouritesAreAddedCountedPagedAndRemoved() throws Exception {
        open();
        // Takes 40 ranked words from the sample content; each is made a favourite 2 ms apart so
        // the rows have distinct times for the newest-first order checked below.
        List<Word> words = db.queryRankedWords(null, 0, 40, 1);
        for (Word word : words) {
            assertEquals(0, db.insertFavoriteWord(word, 1));
            Thread.sleep(2);
        }
        // Adding an existing favourite again still returns 0 but stores no second row, as the
        // count of 1 two lines later shows; a second argument of 0 makes the insert return -1.
        assertEquals(0, db.insertFavoriteWord(words.get(0), 1));
        assertEquals(-1, db.insertFavoriteWord(words.get(0), 0));
        assertEquals(1, db.countFavoriteWord(words.get(0).wordId));
        String pos = words.get(0).pos;
        long nouns = words.stream().filter(w -> w.pos.equals(pos)).count();
        // -1 for both paging arguments returns every favourite of that part of speech, so the
        // result size equals the number of such words among the 40.
        assertEquals(nouns, db.queryFavoriteWordIds(-1, -1, pos).size());
        ArrayList page = db.queryFavoriteWordIds(0, 5, null);
        assertEquals(5, page.size());
        // Newest first: page (0, 5) starts with the last word added, and page (5, 5) starts with
        // the sixth from last.
        assertEquals(words.get(words.size() - 1).wordId, page.get(0));
        assertEquals(words.get(words.size() - 6).wordId, db.queryFavoriteWordIds(5, 5, null).get(0));
        // Sets favorite to 1 on the list's words that are favourites; word 3 is still one at this
        // point.
        db.markFavorites(words);
        assertEquals(1, words.get(3).favorite);
        assertEquals(0, db.deleteFavoriteWord(words.get(0).wordId, 0));
        assertEquals(0, db.countFavoriteWord(words.get(0).wordId));
        // A part of speech with no favourites gives an empty string.
        assertEquals("", db.favoriteWordIdsCsv(0, 5, "NONE"));
    }

    @Test
    public void movieWordsArePagedByPartOfSpeech() throws Exception {
        open();
        // With null filters and paging, movie 101 returns its whole word list; the nouns are taken
        // in that list's order.
        List<Long> nouns = ((List<Word>) db.queryWordsByMovie(101, null, null, null)).stream()
                .filter(w -> w.pos.equals("NOUN")).map(w -> w.wordId).collect(Collectors.toList());
        List<Long> page = ((List<Word>) db.queryWordsByMovie(101, "NOUN", 5, 10)).stream()
                .map(w -> w.wordId).collect(Collectors.toList());
        // Offset 5 and limit 10 must equal nouns 5 to 14 of the unpaged list, so the paged query
        // keeps the same order.
        assertEquals(nouns.subList(5, 15), page);
    }

    @Test
    public void statusRowsAreReadNewestFirst() throws Exception {
        open();
        MovieStatus first = new MovieStatus();
        first.movieId = 1;
        first.level = 2;
        first.lesson = 3;
        first.wordNum = 4;
        db.insertStatus(first);
        Thread.sleep(5);
        MovieStatus second = new MovieStatus();
        second.movieId = 5;
        second.level = 2;
        second.lesson = 1;
        db.insertStatus(second);
        // queryStatus(2, null, null) returns the newest row of level 2: the second row, added 5 ms
        // after the first.
        assertEquals(5, db.queryStatus(2, null, null).movieId);
        Thread.sleep(5);
        // Updating the first row makes it the newest again, and its wordNum of 4 is read back with
        // it.
        db.updateStatus(first);
        MovieStatus newest = db.queryStatus(2, null, null);
        assertEquals(1, newest.movieId);
        assertEquals(4, newest.wordNum);
        // A level with no rows returns a status whose movieId is -3.
        assertEquals(-3, db.queryStatus(3, null, null).movieId);
        assertEquals(1, db.queryStatus(2, 5, 1).lesson);
    }

    @Test
    public void contactIsSavedAndRead() throws Exception {
        open();
        // Before any insert both parts of the stored pair are empty strings.
        assertEquals("", db.queryWaContact(0).first);
        // The value holds a single quote and must read back unchanged, so the insert has to handle
        // quoting.
        assertEquals(0, db.insertWaContact("98912'1@x.chat.example"));
        assertEquals("98912'1@x.chat.example", db.queryWaContact(0).first);
        assertEquals("", db.queryWaContact(0).second);
    }
}
