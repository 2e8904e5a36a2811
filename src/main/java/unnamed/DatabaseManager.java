package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.sqlite.JDBC;

/**
 * Holds the open connections and their statements as public mutable fields shared by every method;
 * a constructor that returned normally leaves all four non-null, because openDatabases only
 * returns 0 after both statements exist.
 */
public class DatabaseManager {

  /**
   * Static, so all instances share it; each openDatabases call overwrites both URLs with the
   * latest instance's values.
   */
  public static String dbUrl = "";
  public static String memoryDbUrl = "";
  /**
   * Creating an instance forces org.sqlite.JDBC to load, and that driver registers itself with
   * DriverManager on load, which openConnection depends on to resolve jdbc:sqlite URLs.
   */
  public static JDBC sqliteDriver = new JDBC();
  public Connection localConnection = null;
  public Connection memoryConnection = null;
  /**
   * Most methods reuse one Statement per connection. Under JDBC, running a new query on a
   * Statement closes the ResultSet it returned before, so each result here is read fully before
   * the next call. Timeouts set by runPragmas and setUserVersion stay on these statements for
   * later queries.
   */
  public Statement localStatement = null;
  public Statement memoryStatement = null;
  public String baseDir = "";
  /**
   * Read once, during openDatabases, to fill the in-memory database; it may be null.
   */
  public InputStream backupStream = null;
  /**
   * Directory for the inflated backup file and, via setPragmas, the in-memory database's
   * temp_store_directory.
   */
  public String tempDir = "";

  public DatabaseManager(String baseDir, InputStream backupStream, String tempDir) {
    this.baseDir = baseDir;
    this.tempDir = tempDir;
    this.backupStream = backupStream;
    // initialize reads baseDir, backupStream and tempDir, so the assignments above must come
    // first; a failed setup throws out of the constructor.
    initialize();
  }

  /**
   * Reads favorite word ids from the file database, newest create_time first, with a higher count
   * breaking ties. A null pos returns every part of speech. Paging is added only when offset >= 0
   * and pageSize > 0, so -1 or 0 returns the full list. Example: offset 20, pageSize 10 appends
   * LIMIT 10 OFFSET 20, giving ids 21 to 30 in that order.
   */
  public final ArrayList queryFavoriteWordIds(int offset, int pageSize, String pos) {
    String sql = "SELECT word_id FROM favorite_words";
    if (pos != null) {
      // Doubling single quotes keeps a value such as O'Neil inside the SQL string literal as
      // pos='O''Neil'.
      sql = String.format(Locale.US, "%s WHERE pos='%s'", sql, pos.replace("'", "''"));
    }
    sql = String.format(Locale.US, "%s ORDER BY create_time DESC, count DESC", sql);
    if (offset >= 0 && pageSize > 0) {
      sql = String.format(Locale.US, "%s LIMIT %d OFFSET %d", sql, pageSize, offset);
    }

    return queryLongList(sql, localConnection, localStatement);
  }

  /**
   * Turns one page of favorite ids into the comma list used in the IN clauses of
   * queryWordsByMovies and queryWordsInMovie. Example: ids 3, 7 and 9 build 3,7,9, with a trailing
   * comma, which the substring cuts to 3,7,9. No ids returns an empty string, which those callers
   * check before building their query.
   */
  public final String favoriteWordIdsCsv(int offset, int pageSize, String pos) {
    ArrayList<Long> wordIds = queryFavoriteWordIds(offset, pageSize, pos);
    String wordIdsStr = "";
    if (wordIds.size() > 0) {
      for (Long id : wordIds) {
        wordIdsStr += String.format(Locale.US, "%d,", id);
      }
      wordIdsStr = wordIdsStr.substring(0, wordIdsStr.length() - 1);
    }
    return wordIdsStr;
  }

  /**
   * Returns the value only when the query yields exactly one row. Zero rows, several rows or a
   * failed query all give -1, which cannot be told apart from a stored -1.
   */
  public int querySingleInt(String sql, Connection conn, Statement stmt) {
    ArrayList<Integer> rv = queryIntList(sql, conn, stmt);
    if (rv.size() == 1) {
      return rv.get(0);
    }
    return -1;
  }

  /**
   * Collects column 1 of every row as an int. A SQLException is logged with the SQL text, and any
   * rows read before it stay in the list. A failing query returns an empty list rather than null.
   */
  public final ArrayList queryIntList(String sql, Connection conn, Statement stmt) {
    ArrayList<Integer> rv = new ArrayList<>();

    try (ResultSet resultSet = stmt.executeQuery(sql)) {
      while (resultSet.next()) {
        rv.add(resultSet.getInt(1));
      }
      resultSet.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Reads column 1 as a long rather than an int, so word ids beyond the int range are not
   * truncated; errors are handled as in queryIntList.
   */
  public final ArrayList queryLongList(String sql, Connection conn, Statement stmt) {
    ArrayList<Long> rv = new ArrayList<>();

    try (ResultSet rs = stmt.executeQuery(sql)) {
      while (rs.next()) {
        rv.add(rs.getLong(1));
      }
      rs.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Reads column 1 of the first row only and ignores the rest. No row and a failed query both
   * yield 0, which suits COUNT(*) callers such as countFavoriteWord.
   */
  public final int queryFirstInt(String sql, Connection conn, Statement statement) {
    int ret = 0;
    try (ResultSet res = statement.executeQuery(sql)) {
      if (res.next()) {
        ret = res.getInt(1);
      }
      res.close();
    } catch (SQLException e) {
      LoggerProvider.getLogger("jclient.log").severe(e.toString());
    }
    return ret;
  }

  /**
   * Builds the settings table with each column default filled in by format. IF NOT EXISTS makes it
   * a no-op on an existing table, which is why each migration renames the old table first. The
   * defaults match the values in insertDefaultSettings, so the two need to change together.
   */
  public final String settingsTableSql() {
    return String.format(Locale.US, "CREATE TABLE IF NOT EXISTS settings ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
            + "theme INTEGER NOT NULL DEFAULT %d,\n"
            + "movie_id_movies INTEGER NOT NULL DEFAULT %d,\n"
            + "movie_id_fav INTEGER NOT NULL DEFAULT %d,\n"
            + "movie_id_edu INTEGER NOT NULL DEFAULT %d,\n"
            + "movies_pos TEXT NOT NULL DEFAULT '%s',\n"
            + "popular_pos TEXT NOT NULL DEFAULT '%s',\n"
            + "common_pos TEXT NOT NULL DEFAULT '%s',\n"
            + "favorite_pos TEXT NOT NULL DEFAULT '%s',\n"
            + "level INTEGER NOT NULL DEFAULT %d,\n"
            + "lesson INTEGER NOT NULL DEFAULT %d,\n"
            + "lesson_start INTEGER NOT NULL DEFAULT %d,\n"
            + "word_num INTEGER NOT NULL DEFAULT %d,\n"
            + "modify_time INTEGER NOT NULL DEFAULT %d,\n"
            + "create_time INTEGER NOT NULL DEFAULT %d);",

            -5263442, 472033, -3, -3, "ALL", "ALL", "ALL", "ALL", -1,
            -1, -1, 0, 0L, 0L);
  }

  /**
   * The status table has no primary key or unique column, so nothing stops duplicate rows for the
   * same movie_id, level and lesson; queryStatus and updateStatus both work with such duplicates.
   */
  public final String statusTableSql() {
    return String.format(Locale.US, "CREATE TABLE IF NOT EXISTS status ("
            + "movie_id INTEGER NOT NULL DEFAULT %d,\n"
            + "level INTEGER NOT NULL DEFAULT %d,\n"
            + "lesson INTEGER NOT NULL DEFAULT %d,\n"
            + "word_num INTEGER NOT NULL DEFAULT %d,\n"
            + "seen_time INTEGER NOT NULL DEFAULT %d,\n"
            + "modify_time INTEGER NOT NULL DEFAULT %d,\n"
            + "create_time INTEGER NOT NULL DEFAULT %d);",

            -3, -1, -1, 0, 0L, 0L, 0L);
  }

  /**
   * jid gets a unique index from waContactsIndexSql, which is what lets insertWaContact's INSERT
   * OR REPLACE replace a row by jid.
   */
  public final String waContactsTableSql() {
    return String.format(Locale.US, "CREATE TABLE IF NOT EXISTS  wa_contacts ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
            + "jid TEXT NOT NULL, \n"
            + "raw_contact_id INTEGER NOT NULL DEFAULT %d, \n"
            + "display_name TEXT, \n"
            + "modify_time INTEGER NOT NULL DEFAULT %d,\n"
            + "create_time INTEGER NOT NULL DEFAULT %d);",
            0, 0L, 0L);
  }

  /**
   * Collects column 1 of every row as a String, for example for genre lookups. Errors are logged
   * and yield the rows read so far.
   */
  public final ArrayList queryStringList(String sql, Connection conn, Statement statement) {

    ArrayList rv = new ArrayList<>();
    try (ResultSet res = statement.executeQuery(sql)) {
      while (res.next()) {
        rv.add(res.getString(1));
      }
      res.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Reads SQLite's user_version header value, which is 0 for a newly created file. Any exception
   * is logged and yields -1, which ensureSchemaVersion treats as unreadable and rejects.
   */
  public final int getDbVersion(Connection conn, Statement stmt) {
    String _getVersion = "PRAGMA user_version;";

    int result;
    try (ResultSet resultSet = stmt.executeQuery(_getVersion)) {
      result = resultSet.getInt(1);
    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _getVersion: "), logger);
      result = -1;
    }
    return result;
  }

  /**
   * Runs the whole setup through openDatabases. On a non-zero result, both connection and
   * statement pairs are closed, then ExceptionInInitializerError aborts the constructor, so no
   * half-opened instance reaches a caller.
   */
  public final void initialize() {

    if (openDatabases() != 0) {
      LoggerProvider.getLogger("jclient.log").severe("Wrong preparation of DB class. Stop");
      // openDatabases can fail after opening one or both connections, so both pairs are closed
      // here; closeQuietly skips any that are still null.
      closeQuietly(localConnection, localStatement);
      closeQuietly(memoryConnection, memoryStatement);
      throw new ExceptionInInitializerError();
    }
  }

  /**
   * Writes the default settings row with the same values as settingsTableSql's column defaults,
   * modify_time 0 and create_time now. The unique index on theme makes a second call replace the
   * row for that theme instead of adding one. Returns 0 or -1 from executeUpdate.
   */
  public final int insertDefaultSettings() {
    // julianday('now') minus 2440587.5, the Julian day of the Unix epoch, gives days since 1970.
    // Multiplied by 86400000 ms per day and cast to INTEGER, it is the current Unix time in
    // milliseconds; the same expression stamps times throughout this class.
    String sql = String.format(Locale.US, "INSERT OR REPLACE INTO settings ("
            + "theme, "
            + "movie_id_movies, "
            + "movie_id_fav, "
            + "movie_id_edu, "
            + "movies_pos, "
            + "popular_pos, "
            + "common_pos, "
            + "favorite_pos, "
            + "level, lesson, lesson_start, "
            + "word_num, "
            + "modify_time, "
            + "create_time) "
            + "VALUES ("
            + "%d, %d, %d, %d, '%s', '%s', '%s', '%s', %d, %d, %d, %d, %d, "
            + "CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER));",

            -5263442, 472033, -3, -3, "ALL", "ALL", "ALL", "ALL", -1,
            -1, -1, 0, 0L);
    return executeUpdate(sql, localConnection, localStatement);
  }

  /**
   * Rebuilds favorit_words as favorite_words, and settings with the later column names. Each table
   * goes through rename, create, copy, drop, then index. migrateVersions passes localStatement, so
   * all of it runs inside upgradeDatabase's savepoint, and any exception stops the rest and
   * returns -1.
   */
  public final int migrateToVersion2(Statement stmt) {

    try {
      // SQLite's ALTER TABLE cannot reshape columns, so a table is moved aside, recreated in the
      // new layout, and its rows are copied across.
      stmt.execute(renameTableSql("favorit_words", "_favorit_words_old"));
      stmt.execute("CREATE TABLE IF NOT EXISTS `favorite_words` ("
              + "`word_id`          INTEGER NOT NULL,\n"
              + "`pos`              TEXT NOT NULL,\n"
              + "`count`            INTEGER NOT NULL DEFAULT 0,\n"
              + "`create_time`      INTEGER NOT NULL DEFAULT 0);");
      stmt.execute("INSERT INTO favorite_words (word_id, pos, count, create_time) SELECT "
              + "word_id, pos, count, create_time FROM _favorit_words_old;");
      // Indexes follow a renamed table under their old names, and index names are unique per
      // schema. Dropping the old table before the CREATE INDEX IF NOT EXISTS statements frees any
      // such name, so the indexes are really built on the new table.
      stmt.execute(dropTableSql("_favorit_words_old"));

      for (String sql : favoriteWordsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

      stmt.execute(renameTableSql("settings", "_settings_old"));
      stmt.execute(settingsTableSql());
      // Maps the old camelCase columns onto the new names, keeping _id. Columns not listed
      // (movie_id_edu, level, lesson, lesson_start, word_num) take the defaults from
      // settingsTableSql.
      stmt.execute("INSERT INTO settings (_id, theme, movie_id_movies, "
              + "movie_id_fav, movies_pos, popular_pos, common_pos, favorite_pos, "
              + "modify_time, create_time) SELECT _id, theme, movieIdAll, movieIdFav, "
              + "allPos, popularPos, commonPos, favoritPos, modifyTime, createTime "
              + "FROM _settings_old");
      stmt.execute(dropTableSql("_settings_old"));

      for (String sql : settingsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo2: "), logger);
      // -1 makes upgradeDatabase roll back to its savepoint, undoing the renames and copies above.
      return -1;
    }
    return 0;
  }

  /**
   * Rebuilds settings to pick up columns added to settingsTableSql, copying the ones the version 2
   * table has, so level, lesson and lesson_start start from their defaults. It then resets those
   * through updateLevelAndLesson and adds the status and wa_contacts tables with their indexes.
   * Returns -1 on any exception.
   */
  public final int migrateToVersion3Release(Statement stmt) {

    try {

      stmt.execute(renameTableSql("settings", "_settings_old"));
      stmt.execute(settingsTableSql());
      stmt.execute("INSERT INTO settings (_id, theme, movie_id_movies, "
              + "movie_id_fav, movie_id_edu, movies_pos, popular_pos, common_pos, "
              + "favorite_pos, word_num, modify_time, create_time) SELECT _id, theme, "
              + "movie_id_movies, movie_id_fav, movie_id_edu, movies_pos, popular_pos, "
              + "common_pos, favorite_pos, word_num, modify_time, create_time "
              + "FROM _settings_old");
      stmt.execute(dropTableSql("_settings_old"));

      for (String sql : settingsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

      // This runs on localStatement rather than stmt. Under migrateVersions they are the same
      // object, so the update stays inside the savepoint. Its result is ignored, so a failed
      // update does not stop the migration.
      updateLevelAndLesson();
      stmt.execute(statusTableSql());
      for (String sql : statusIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }
      stmt.execute(waContactsTableSql());
      for (String sql : waContactsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }
    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo3_release: "), logger);
      return -1;
    }
    return 0;
  }

  /**
   * Rebuilds settings the same way as the version 3 step, then resets level and lesson on every
   * row. Unlike the version 2 and 3 steps, it returns 0 after logging an exception, so
   * upgradeDatabase releases the savepoint and records version 4 either way.
   */
  public final int migrateToVersion4(Statement stmt) {

    try {

      stmt.execute(renameTableSql("settings", "_settings_old"));
      stmt.execute(settingsTableSql());
      stmt.execute("INSERT INTO settings (_id, theme, movie_id_movies, "
              + "movie_id_fav, movie_id_edu, movies_pos, popular_pos, common_pos, "
              + "favorite_pos, word_num, modify_time, create_time) SELECT _id, theme, "
              + "movie_id_movies, movie_id_fav, movie_id_edu, movies_pos, popular_pos, "
              + "common_pos, favorite_pos, word_num, modify_time, create_time "
              + "FROM _settings_old");

      stmt.execute(dropTableSql("_settings_old"));

      for (String sql : settingsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

      resetLevelAndLesson();

    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo4: "), logger);
    }
    return 0;
  }

  /**
   * Creates status and its indexes if they are missing; existing rows are kept. Returns 0 even
   * after a logged exception.
   */
  public final int migrateToVersion5(Statement stmt) {

    try {

      stmt.execute(statusTableSql());
      for (String sql : statusIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }
    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo5: "), logger);
    }
    return 0;
  }

  /**
   * Drops status outright and recreates it empty, so every stored status row is lost at this step.
   * Returns 0 even after a logged exception.
   */
  public final int migrateToVersion6(Statement stmt) {

    try {

      stmt.execute(dropTableSql("status"));
      stmt.execute(statusTableSql());
      for (String sql : statusIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }
    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo5: "), logger);
    }
    return 0;
  }

  /**
   * Adds wa_contacts and its indexes when missing. IF NOT EXISTS makes this harmless where the
   * version 3 step already created them.
   */
  public final int migrateToVersion7(Statement stmt) {

    try {

      stmt.execute(waContactsTableSql());
      for (String sql : waContactsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }
    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo7: "), logger);
    }
    return 0;
  }

  /**
   * Rebuilds wa_contacts by rename, create, copy and drop. _id is not copied, so rows get fresh
   * AUTOINCREMENT ids, and display_name is left NULL on every copied row.
   */
  public final int migrateToVersion8(Statement stmt) {

    try {

      stmt.execute(renameTableSql("wa_contacts", "_wa_contacts_old"));
      stmt.execute(waContactsTableSql());
      stmt.execute("INSERT INTO wa_contacts (jid, raw_contact_id, modify_time, create_time)"
              + " SELECT jid, raw_contact_id, modify_time, create_time FROM _wa_contacts_old;");

      stmt.execute(dropTableSql("_wa_contacts_old"));

      for (String sql : waContactsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }
    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo8: "), logger);
    }
    return 0;
  }

  /**
   * Rebuilds settings and now keeps level and lesson. lesson_start starts from its default and is
   * then reset by resetLessonStart on every row.
   */
  public final int migrateToVersion9(Statement stmt) {

    try {
      stmt.execute(renameTableSql("settings", "_settings_old"));
      stmt.execute(settingsTableSql());
      stmt.execute("INSERT INTO settings (_id, theme, movie_id_movies, "
              + "movie_id_fav, movie_id_edu, movies_pos, popular_pos, common_pos, "
              + "favorite_pos, level, lesson, word_num, modify_time, create_time) SELECT _id, theme, "
              + "movie_id_movies, movie_id_fav, movie_id_edu, movies_pos, popular_pos, "
              + "common_pos, favorite_pos, level, lesson, word_num, modify_time, create_time "
              + "FROM _settings_old");

      stmt.execute(dropTableSql("_settings_old"));

      for (String sql : settingsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

      resetLessonStart();

    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running _migrateTo9: "), logger);
    }
    return 0;
  }

  /**
   * Dispatches one migration step, only for adjacent versions from 1 to 9, always on
   * localStatement. Any other pair, such as (1, 3) or (3, 3), does nothing and returns 0, so
   * callers must step one version at a time as upgradeDatabase does.
   */
  public final int migrateVersions(final int oldVersion, final int newVersion) {

    int result;
    try {
      if (oldVersion == 1 && newVersion == 2) {
        result = migrateToVersion2(localStatement);
      } else if (oldVersion == 2 && newVersion == 3) {
        result = migrateToVersion3Release(localStatement);
      } else if (oldVersion == 3 && newVersion == 4) {
        result = migrateToVersion4(localStatement);
      } else if (oldVersion == 4 && newVersion == 5) {
        result = migrateToVersion5(localStatement);
      } else if (oldVersion == 5 && newVersion == 6) {
        result = migrateToVersion6(localStatement);
      } else if (oldVersion == 6 && newVersion == 7) {
        result = migrateToVersion7(localStatement);
      } else if (oldVersion == 7 && newVersion == 8) {
        result = migrateToVersion8(localStatement);
      } else if (oldVersion == 8 && newVersion == 9) {
        result = migrateToVersion9(localStatement);
      } else {
        result = 0;
      }
    } catch (Exception ex) {
      LoggerProvider.getLogger("jclient.log")
              .severe(ex.toString() + " in running '_migrateVersions' from "
                      + oldVersion + " to " + newVersion + " in");

      // Reached only for exceptions the step methods let through; -1 makes upgradeDatabase roll
      // back.
      result = -1;
    }
    return result;
  }

  public final int openDatabases() {

    int ret = -1;

    // No connection is attempted without a base directory; setup returns -1 at once.
    if (baseDir.isEmpty()) {

      LoggerProvider.getLogger("jclient.log").severe("Cannot determine how to prepare dbUrl.");
      return ret;
    }
    dbUrl = LogUtils.appendAll(LogUtils.newBuilder("jdbc:sqlite:"), baseDir, "elsarix.db");
    // Each connection to jdbc:sqlite::memory: gets its own private database, so memoryConnection
    // is the only way to reach the restored content.
    memoryDbUrl = "jdbc:sqlite::memory:";

    int version;

    localConnection = connectWithRetry(dbUrl, localConnection);
    memoryConnection = connectWithRetry(memoryDbUrl, memoryConnection);

    if (localConnection == null || memoryConnection == null) {

      LoggerProvider.getLogger("jclient.log").severe("Cannot connect to database.");
      return ret;
    }

    localStatement = createStatement(localConnection);
    memoryStatement = createStatement(memoryConnection);

    if (localStatement == null || memoryStatement == null) {

      LoggerProvider.getLogger("jclient.log").severe("Cannot create statement.");
      return ret;
    }

    version = getDbVersion(localConnection, localStatement);

    if (ensureSchemaVersion(version) == -1) {
      return ret;
    }

    // busy_timeout is applied after the schema work. A failure here is logged but does not stop
    // setup.
    if (setPragmas(localConnection, 0, localStatement) != 0) {

      LoggerProvider.getLogger("jclient.log").severe("Cannot set parameters for local database.");
    }

    if (restoreFromBackup(backupStream, tempDir) == -1) {
      return ret;
    }

    if (setPragmas(memoryConnection, 1, memoryStatement) != 0) {

      LoggerProvider.getLogger("jclient.log").severe("Cannot set parameters for local database.");
    }

    System.gc();
    return 0;
  }

  /**
   * Decrypts and inflates the backup into a temporary file, then has sqlite-jdbc load that file
   * into the in-memory database with its restore command. Returns 0 once the restore statement has
   * run and -1 otherwise; exceptions are logged, not thrown.
   */
  public final int restoreFromBackup(InputStream backup, String tmpDir) {
    int ret = -1;
    try {
      long startTime;
      // ===== Decrypt, unzip and then restore data from backup bytes =====
      startTime = System.nanoTime();
      String gzFilePath = "";
      if (backup != null) {
        gzFilePath = decryptAndInflate(backup, tmpDir, memoryConnection);
        LoggerProvider.getLogger("jclient.log")
                .fine("Run time of (_decryption): " + CryptoUtil.elapsedNanos(startTime) / 1000000L);
      }
      // Only a null from decryptAndInflate stops here. With a null backup, the path stays empty
      // and the restore below still runs with it.
      if (gzFilePath == null) {

        LoggerProvider.getLogger("jclient.log").severe("Cannot Write gz file correctly to: " + tmpDir);
        return ret;
      }

      startTime = System.nanoTime();
      // sqlite-jdbc handles restore from itself, copying the named database file into the
      // connection's main database and replacing what the in-memory database held.
      memoryStatement.executeUpdate("restore from \"" + gzFilePath + "\"");
      LoggerProvider.getLogger("jclient.log")
              .fine("Run time of (restore db): " + CryptoUtil.elapsedNanos(startTime) / 1000000L);
      File tmpGz = new File(gzFilePath);
      // The file is deleted right after a successful restore. If the restore throws, this line is
      // skipped and only the deleteOnExit from decryptAndInflate removes the file.
      tmpGz.delete();
      ret = 0;
    } catch (Exception ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logException(ex, LogUtils.newBuilder("Exception running restore "), logger);
    }

    return ret;
  }

  public final int runPragmas(String[] pragmas, Connection conn, Statement stmt) {
    int result = 0;
    try {
      stmt.setQueryTimeout(15);

      for (String pragma : pragmas) {
        stmt.execute(pragma);
      }
    } catch (SQLException e) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(e, LogUtils.newBuilder("_runPragmaInstructions error. Message: "), logger);
      result = -1;
    }
    return result;
  }

  /**
   * Quoting the names in single quotes works because SQLite accepts a string literal where a table
   * name is expected.
   */
  public final String renameTableSql(String srcTable, String dstTable) {
    return String.format(Locale.US, "ALTER TABLE '%s' RENAME TO '%s'; ",
            srcTable, dstTable);
  }

  /**
   * Counts the favorite_words rows for one word. With the unique word_id index the result is 0 or
   * 1, and a failed query also gives 0.
   */
  public final int countFavoriteWord(long wordId) {
    return queryFirstInt(String.format(Locale.US, "SELECT COUNT(*) FROM favorite_words "
            + "WHERE word_id=%d;", wordId), localConnection, localStatement);
  }

  public final int setPragmas(Connection conn, int databaseType, Statement statement) {
    final int RET_OK = 0;
    final int LOCAL = 0, MEMORY = 1;
    int result = RET_OK;

    if (databaseType == LOCAL) {
      // busy_timeout is in milliseconds, so 60000 makes the file database wait up to 60 s on a
      // lock before failing as busy.
      String[] pragmas = new String[]{
              String.format(Locale.US, "PRAGMA busy_timeout=%d;", 60000),
      };
      result = runPragmas(pragmas, conn, statement);
    } else if (databaseType == MEMORY) {
      // synchronous=0 turns off syncing, a negative cache_size is a size in KiB (about 16000 KiB
      // here), temp_store=1 keeps temporary tables in files, and temp_store_directory points those
      // files at tempDir. shrink_memory first asks SQLite to free what memory it can.
      String[] pragmas = new String[]{
              String.format(Locale.US, "PRAGMA synchronous=%d;", 0),
              "PRAGMA shrink_memory",
              String.format(Locale.US, "PRAGMA cache_size=%d;", -16000),
              String.format(Locale.US, "PRAGMA temp_store=%d;", 1),
              String.format(Locale.US, "PRAGMA temp_store_directory = '%s';", tempDir),
      };
      result = runPragmas(pragmas, conn, statement);
    }

    return result;
  }

  /**
   * Returns null instead of throwing when DriverManager cannot open the URL; connectWithRetry
   * relies on that null to try again.
   */
  public final Connection openConnection(String url) {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection(url);
    } catch (SQLException ex) {

      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
    }

    return conn;
  }

  /**
   * Writes SQLite's user_version header, which getDbVersion reads back on the next start. Returns
   * -1 on failure. Inside upgradeDatabase this runs within the savepoint, so a rollback also
   * undoes it.
   */
  public final int setUserVersion(int userVersion, Connection conn, Statement stmt) {
    int ret = 0;

    try {
      stmt.setQueryTimeout(15);
      stmt.execute(String.format(Locale.US, "PRAGMA user_version = %d;", userVersion));
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.concatInt("Cannot set database version to ", userVersion, "\t"), logger);
      ret = -1;
    }
    return ret;
  }

  /**
   * Adds unique and plain indexes to the restored content tables in one batch. Returns -1 when
   * memoryConnection is null or the batch fails, and 0 otherwise. IF NOT EXISTS lets it run more
   * than once.
   */
  public final int createMemoryIndexes(Statement stmt) {

    LoggerProvider.getLogger("jclient.log").fine("Creating memory database (index) ...");
    int result = -1;
    if (memoryConnection == null) {
      return result;
    }
    try {
      stmt.addBatch("CREATE UNIQUE INDEX IF NOT EXISTS iux_cover_movie_id on cover(movie_id);");
      stmt.addBatch("CREATE UNIQUE INDEX IF NOT EXISTS iux_genres_genre_movie_id "
              + "on genres(genre, movie_id);");
      stmt.addBatch("CREATE UNIQUE INDEX IF NOT EXISTS iux_examples_example_id "
              + "on examples(example_id);");
      for (String sql : basicIndexSql()) {
        if (sql != null) {
          stmt.addBatch(sql);
        }
      }
      for (String sql : wordsIndexSql()) {
        if (sql != null) {
          stmt.addBatch(sql);
        }
      }
      for (String sql : exampleDetailsIndexSql()) {
        if (sql != null) {
          stmt.addBatch(sql);
        }
      }
      for (String sql : wordDetailsIndexSql()) {
        if (sql != null) {
          stmt.addBatch(sql);
        }
      }

      // executeBatch returns one update count per queued statement, so the logged number counts
      // statements sent, not newly created indexes.
      int[] applied = stmt.executeBatch();
      LoggerProvider.getLogger("jclient.log").fine("The number of applied indexes: " + applied.length);
      result = 0;
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.newBuilder("Memory database (index) creation error. Message: "), logger);
    }
    return result;
  }

  /**
   * Walks from oldVersion to newVersion one step at a time, wrapping each step and its
   * user_version write in a savepoint. Example from 1 to 3: steps (1, 2) then (2, 3), leaving
   * user_version at 2 and then 3. The first failing step is rolled back and -1 is returned, while
   * earlier steps stay committed. With oldVersion >= newVersion nothing runs and 0 is returned.
   */
  public final int upgradeDatabase(int oldVersion, int newVersion) {

    LoggerProvider.getLogger("jclient.log").fine("oldVersion: " + oldVersion + "newVersion: " + newVersion);

    while (oldVersion < newVersion) {
      // Post-increment: tempOldVersion keeps the current version, and oldVersion becomes the
      // target of this step.
      int tempOldVersion = oldVersion++;
      try {
        // Every migrateToVersionN logs its own exceptions and returns -1 for them. A step runs in
        // one transaction, so a failed one is undone whole: user_version and the tables stay as
        // they were, and no later step runs. The catch here only sees exceptions thrown outside
        // those methods.
        localStatement.execute("SAVEPOINT migration;");
        if (migrateVersions(tempOldVersion, oldVersion) == 0) {
          // A failed user_version write is not treated as a failure; the step is still released
          // and the loop continues.
          if (setUserVersion(oldVersion, localConnection, localStatement) != -1) {

            LoggerProvider.getLogger("jclient.log").fine("Version of database updated successfully to:" + oldVersion);
          }
          localStatement.execute("RELEASE migration;");
        } else {
          // ROLLBACK TO undoes the step but keeps the savepoint open, so RELEASE must follow to
          // end it.
          localStatement.execute("ROLLBACK TO migration;");
          localStatement.execute("RELEASE migration;");
          return -1;
        }
      } catch (Exception ex) {
        final Logger logger = LoggerProvider.getLogger("jclient.log");
        LogUtils.logException(ex, LogUtils.newBuilder("Exception running onUpgrade script: "), logger);
        return -1;
      }
    }
    return 0;
  }

  /**
   * Builds the file schema for a new database: the four tables, then their indexes, with the
   * default settings row inserted once the unique theme index exists. Returns 0 when all CREATE
   * statements ran, and a failed default insert is only logged. Returns -1 when localConnection is
   * null or a statement throws.
   */
  public final int createLocalDatabase(Statement stmt) {

    LoggerProvider.getLogger("jclient.log").fine("Creating local database...");
    if (localConnection == null) {
      return -1;
    }
    int result = -1;
    try {
      stmt.execute(settingsTableSql());
      stmt.execute("CREATE TABLE IF NOT EXISTS `favorite_words` ("
              + "`word_id`          INTEGER NOT NULL,\n"
              + "`pos`              TEXT NOT NULL,\n"
              + "`count`            INTEGER NOT NULL DEFAULT 0,\n"
              + "`create_time`      INTEGER NOT NULL DEFAULT 0);");
      stmt.execute(waContactsTableSql());
      stmt.execute(statusTableSql());

      for (String sql : settingsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

      for (String sql : favoriteWordsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

      if (insertDefaultSettings() != 0) {
        LoggerProvider.getLogger("jclient.log").severe("Cannot initialize settings");
      }

      for (String sql : waContactsIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }

      for (String sql : statusIndexSql()) {
        if (sql != null) {
          stmt.execute(sql);
        }
      }
      result = 0;
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.newBuilder("Database creation error. Message: "), logger);
    }
    return result;
  }

  /**
   * At most four attempts: the pre-increment makes attempt run 1, 2, 3, 4 and stops at 5. Attempts
   * follow each other with no delay. Returns null if all fail.
   */
  public final Connection connectWithRetry(String url, Connection conn) {
    int attempt = 0;
    // A connection passed in as non-null skips the loop and comes back unchanged.
    while (conn == null && ++attempt < 5) {
      LoggerProvider.getLogger("jclient.log").fine("Try to connect to Database(" + url + ") for " + attempt + " time(s).");
      conn = openConnection(url);
      if (conn == null) {
        LoggerProvider.getLogger("jclient.log").fine("conn is null" + attempt);
      }
    }
    return conn;
  }

  /**
   * Adds a contact with raw_contact_id 0, an empty display_name, modify_time 0 and create_time
   * now, or replaces the row that has the same jid. REPLACE deletes the old row first, so the
   * contact gets a new _id. A null jid is formatted into the SQL as the text null.
   */
  public int insertWaContact(String jid) {
    int ret;
    String safeJid = jid != null ? jid.replace("'", "''") : null;
    String sql = String.format(Locale.US, "INSERT OR REPLACE INTO wa_contacts ("
            + "jid, "
            + "raw_contact_id, "
            + "display_name, "
            + "modify_time, "
            + "create_time) "
            + "VALUES ('%s', %d, '%s', %d, CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER));",

            safeJid, 0, "", 0L);
    ret = executeUpdate(sql, localConnection, localStatement);
    return ret;
  }

  /**
   * Adds a status row from the record's movie, level, lesson and word count, with seen_time and
   * create_time set to now and modify_time 0. Status has no unique key, so OR REPLACE never
   * replaces and each call adds a row.
   */
  public int insertStatus(MovieStatus status) {
    int ret;
    String sql = String.format(Locale.US, "INSERT OR REPLACE INTO status ("
            + "movie_id, "
            + "level, lesson, "
            + "word_num, "
            + "seen_time, "
            + "modify_time, "
            + "create_time) "
            + "VALUES ("
            + "%d, %d, %d, %d, "
            + "CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER), "
            + "%d, "
            + "CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER));",

            status.movieId, status.level, status.lesson, status.wordNum, 0L);
    ret = executeUpdate(sql, localConnection, localStatement);

    return ret;
  }

  /**
   * Writes only when databaseType is 1; any other value returns -1 without touching the database.
   * With the unique word_id index, OR IGNORE leaves an existing favorite unchanged, count and
   * create_time included, and still returns 0.
   */
  public int insertFavoriteWord(Word favoriteWord, int databaseType) {
    int ret;
    if (databaseType == 1) {
      String safePos = favoriteWord.pos != null ? favoriteWord.pos.replace("'", "''") : null;
      ret = executeUpdate(
              String.format(Locale.US,
                      "INSERT OR IGNORE INTO favorite_words"
                              + "(word_id, pos, count, create_time) "
                              + "VALUES(%d, '%s', %d, "
                              + "CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER))",
                      favoriteWord.wordId, safePos, favoriteWord.count),
              localConnection, localStatement);
    } else {
      ret = -1;
    }
    return ret;
  }

  /**
   * Decides what openDatabases does with the stored user_version. 0 creates the schema and stamps
   * version 3; 3 needs nothing; 1 and 2 are upgraded to 3. -1 and any version above 3 are rejected
   * with -1, which stops setup. Example: 2 runs upgradeDatabase(2, 3), which is
   * migrateToVersion3Release.
   */
  public final int ensureSchemaVersion(final int version) {

    int result = -1;
    switch (version) {
      // SQLite reports user_version 0 for a file it just created, so 0 means an empty database.
      case 0:
        if (createLocalDatabase(localStatement) == 0) {
          // A failed version write is not an error here; the next start sees 0 again and reruns
          // the IF NOT EXISTS creation.
          if (setUserVersion(3, localConnection, localStatement) != -1) {

            LoggerProvider.getLogger("jclient.log").fine("Version of database changed successfully to: 3");
          }
        } else {
          return result;
        }

        break;

      // Version 3 is the schema this code creates, so nothing is changed.
      case 3:

        break;

      default:

        // -1 means the version could not be read
        if (version != -1 && version < 3) {
          // The target is fixed at 3, so the steps past version 3 in migrateVersions are never
          // requested from here. A failed upgrade is logged and keeps the old version, but the
          // method still returns 0.
          if (upgradeDatabase(version, 3) != 0) {

            LoggerProvider.getLogger("jclient.log").severe("Problem in Updating database.");
          }
          break;
        }
        LoggerProvider.getLogger("jclient.log").severe("Wrong version of database.");
        return result;
    }

    result = 0;
    return result;
  }

  /**
   * Pages through the favorites in the file database, optionally by pos. It then fetches those
   * words and their word_details counts from the in-memory database, passing the ids across as a
   * literal IN list. Rows come back ordered by count, not by favorite order. A page can hold fewer
   * rows than pageSize when some ids have no word_details rows.
   */
  public ArrayList queryWordsByMovies(String pos, int offset, int pageSize) {

    String wordIdsStr = favoriteWordIdsCsv(offset, pageSize, pos);
    if (wordIdsStr.isEmpty()) {
      return new ArrayList<>();
    }

    // The subquery groups by word_id alone, so SQLite takes movie_id from one of the group's rows
    // rather than from a particular movie.
    String sql = String.format(Locale.US, "SELECT W.*, WDS.movie_id, WDS.count FROM words AS W, "
            + "(SELECT wd.word_id, wd.movie_id, COUNT(*) AS count FROM word_details AS wd "
            + "WHERE wd.word_id IN (%s) GROUP BY wd.word_id) AS WDS "
            + "WHERE W.word_id=WDS.word_id "
            + "ORDER BY WDS.count DESC;", wordIdsStr);
    return queryWordRecords(sql, memoryConnection, memoryStatement);
  }

  /**
   * Works like queryWordsByMovies but counts only the word_details of one movie, so favorites that
   * do not appear in it drop out. Paging still applies to the favorites list first.
   */
  public ArrayList queryWordsInMovie(int movieId, String pos, int offset, int pageSize) {

    String wordIdsStr = favoriteWordIdsCsv(offset, pageSize, pos);
    if (wordIdsStr.isEmpty()) {
      return new ArrayList<>();
    }

    String sql = String.format(Locale.US, "SELECT W.*, WDS.movie_id, WDS.count FROM words AS W, "
            + "(SELECT wd.word_id, wd.movie_id, COUNT(*) AS count FROM word_details AS wd "
            + "WHERE wd.movie_id=%d AND wd.word_id IN (%s) GROUP BY wd.word_id) AS WDS "
            + "WHERE W.word_id=WDS.word_id ",
            movieId, wordIdsStr);

    // pos was already applied to favorite_words.pos in favoriteWordIdsCsv; this repeats the filter
    // against words.pos.
    if (pos != null) {
      sql += String.format(Locale.US, "AND W.pos='%s' ", pos.replace("'", "''"));
    }

    sql += "ORDER BY WDS.count DESC;";

    return queryWordRecords(sql, memoryConnection, memoryStatement);
  }

  /**
   * Looks up a contact by raw_contact_id. With no match or more than one, querySingleWaContact
   * returns an empty CredentialPair.
   */
  public CredentialPair queryWaContact(final int rawContactId) {

    String sql = String.format(Locale.US, "SELECT * FROM wa_contacts WHERE raw_contact_id=%d;", rawContactId);
    return querySingleWaContact(sql, localConnection, localStatement);
  }

  /**
   * Ranks words by how many word_details rows they have, across all movies or within movieId. Mode
   * 1 adds an outer order that puts NOUN first, then ADJ, ADV and VERB, then everything else,
   * because each comparison is 1 or 0 and sorts DESC. Other modes add no outer ORDER BY.
   */
  public ArrayList queryRankedWords(Integer movieId, int offset, int count, int mode) {

    String sql = String.format(Locale.US, "SELECT W.*, WDS.movie_id, WDS.count FROM words AS W, "
            + "(SELECT wd.word_id, wd.movie_id, COUNT(*) AS count FROM word_details AS wd ");

    if (movieId != null) {
      sql += String.format(Locale.US, "WHERE wd.movie_id=%d ", movieId);
    }
    sql += "GROUP BY wd.word_id ORDER BY count DESC) AS WDS WHERE W.word_id=WDS.word_id ";

    if (mode == 1) {
      sql += "ORDER BY W.pos='NOUN' DESC, W.pos='ADJ' DESC, W.pos='ADV' DESC, "
              + "W.pos='VERB' DESC ";
    }

    // SQLite reads LIMIT a, b as offset a and count b, so offset 20 and count 10 return rows 21 to
    // 30.
    sql += String.format(Locale.US, "LIMIT %d, %d;", offset, count);

    return queryWords(sql, memoryConnection, memoryStatement, true, true);
  }

  /**
   * Returns null when the connection refuses a statement; openDatabases checks for that and fails.
   */
  public final Statement createStatement(Connection conn) {

    Statement stmt = null;
    try {
      stmt = conn.createStatement();
    } catch (SQLException ex) {
      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
    }

    return stmt;
  }

  /**
   * Lists example sentences with their timing from the in-memory database, earliest reading_time
   * first. A movieId or wordId of -1000 means no filter on that column.
   */
  public ArrayList queryExamples(int movieId, long wordId, int offset, int count) {

    String sql = String.format(Locale.US, "SELECT distinct(wd.example_id), wd.movie_id, "
            + "wd.word_id, e.example, e.translation, ed.occurrence_time, ed.duration, "
            + "ed.reading_time FROM word_details AS wd NATURAL JOIN examples AS e "
            + "INNER JOIN example_details AS ed "
            + "ON ed.movie_id=wd.movie_id AND ed.example_id=wd.example_id ");
    if (movieId != -1000) {
      sql += String.format(Locale.US, " WHERE wd.movie_id=%d ", movieId);
    }
    // Chooses the clause by which filters are set, so WHERE appears only once. Example: movieId
    // -1000 with wordId 42 gives WHERE wd.word_id=42. Both set gives WHERE on movie AND word, and
    // neither set gives no WHERE.
    if (movieId != -1000 && wordId != -1000L) {
      sql += String.format(Locale.US, " AND wd.word_id=%d ", wordId);
    } else if (movieId == -1000 && wordId != -1000L) {
      sql += String.format(Locale.US, " WHERE wd.word_id=%d ", wordId);
    }
    // Gives one row per example, even when several of its words match the filter.
    sql += " GROUP BY e.example_id ";
    sql += "ORDER BY reading_time ASC ";
    sql += String.format(Locale.US, " LIMIT %d, %d;", offset, count);

    ArrayList<ExampleRecord> examples = new ArrayList<>();

    // Reads through memoryStatement directly. A failure is logged and the examples read so far are
    // returned.
    try (ResultSet resultSet = memoryStatement.executeQuery(sql)) {
      while (resultSet.next()) {
        ExampleRecord example = new ExampleRecord();
        example.movieId = resultSet.getInt("movie_id");
        example.exampleId = resultSet.getLong("example_id");
        example.wordId = resultSet.getLong("word_id");
        example.example = resultSet.getString("example");
        resultSet.getString("translation");
        example.occurrenceTime = resultSet.getInt("occurrence_time");
        example.duration = resultSet.getInt("duration");
        examples.add(example);
      }
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return examples;
  }

  /**
   * Closes the statement before its connection. Either may be null, and an error closing one does
   * not stop closing the other.
   */
  public final void closeQuietly(Connection c, Statement s) {

    if (s != null) {
      try {
        s.close();
      } catch (SQLException ex) {
        final Logger logger = LoggerProvider.getLogger("jclient.log");
        LogUtils.logError(ex, LogUtils.newBuilder("Cannot close statement successfully."), logger);
      }
    }
    if (c != null) {
      try {
        c.close();
      } catch (SQLException ex) {
        final Logger logger = LoggerProvider.getLogger("jclient.log");
        LogUtils.logError(ex, LogUtils.newBuilder("Cannot close connection successfully."), logger);
      }
    }
  }

  /**
   * Joins the movie's genres from the in-memory database into one string, passing each through
   * LogUtils.joinWith with a space. No genres gives an empty string.
   */
  public String getGenresString(int movieId) {
    String genresString = "";
    String sql;
    ArrayList<String> genres;
    sql = String.format(Locale.US, "SELECT genre FROM genres WHERE movie_id=%d",
            movieId);
    genres = queryStringList(sql, memoryConnection, memoryStatement);
    for (String genre : genres) {
      genresString = LogUtils.joinWith(genresString, genre, " ");
    }
    return genresString;
  }

  /**
   * The whole decrypted payload is held in a ByteArrayOutputStream before inflating, so memory use
   * grows with the backup size. Returns the temporary file's path, or null if it could not be
   * written whole.
   */
  public final String decryptAndInflate(InputStream backup, String tmpDir, Connection inMemoryConnection) {

    String result = null;

    long startTime;
    ByteArrayOutputStream outputStream = null;
    try {
      startTime = System.nanoTime();
      // The whole decrypted stream lands in this buffer. If decrypt throws, the error is logged
      // and the inflate step below works on whatever partial or empty data the buffer holds.
      outputStream = new ByteArrayOutputStream();
      CryptoUtil.decrypt("<BACKUP_ENCRYPTION_KEY>", backup, outputStream);
      LoggerProvider.getLogger("jclient.log")
              .fine("Run time of (Encryption.decrypt): " + CryptoUtil.elapsedNanos(startTime) / 1000000L);
    } catch (FileNotFoundException ex) {
      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
    } catch (IOException ex) {
      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
    } catch (Exception ex) {
      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
    }

    // Inflate the decrypted gzip data into a temporary file
    final int BUFFER_SIZE = 8192;
    byte[] buffer = new byte[BUFFER_SIZE];
    File tmpFile = null;
    try {

      // The file name inside tmpDir is fixed, so each call overwrites the file written by the call
      // before.
      tmpFile = new File(new File(tmpDir), "elsarix_cache.data");
      // Registered before writing, so a file left behind by a failed restore is still removed when
      // the JVM exits normally.
      tmpFile.deleteOnExit();

      startTime = System.nanoTime();
      // GZIPInputStream reads the gzip header on construction, so an empty or non-gzip buffer
      // throws here and the catch below clears tmpFile.
      try (GZIPInputStream ungzippedInputStream = new GZIPInputStream(new ByteArrayInputStream(outputStream.toByteArray()));
           FileOutputStream out = new FileOutputStream(tmpFile)) {

        int len;
        // read returns -1 at the end of the stream, which ends the loop; both streams close
        // through try-with-resources.
        while ((len = ungzippedInputStream.read(buffer)) > 0) {
          out.write(buffer, 0, len);
        }
        LoggerProvider.getLogger("jclient.log")
                .fine("Run time of (Write to tmpFile): " + CryptoUtil.elapsedNanos(startTime) / 1000000L);
      }
    } catch (FileNotFoundException ex) {
      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
      // Clearing tmpFile turns every write failure into a null result for restoreFromBackup.
      tmpFile = null;
    } catch (IOException ex) {
      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
      tmpFile = null;
    } catch (Exception ex) {
      LoggerProvider.getLogger("jclient.log").severe(ex.toString());
      tmpFile = null;
    }

    // A failed decryption or inflation returns null, so no missing, partial or stale file is
    // restored.
    if (tmpFile != null) {
      result = tmpFile.getPath();
    }

    return result;
  }

  /**
   * Several status rows can match, because inserts always add rows. seen_time DESC LIMIT 1 picks
   * the most recently seen one.
   */
  public MovieStatus queryStatus(int level, Integer movie_id, Integer lesson) {

    // level is always filtered; movie_id and lesson only when given, so a null widens the match.
    String sql = String.format(Locale.US, "SELECT * FROM status "
            + "WHERE level=%d ", level);

    if (movie_id != null) {
      sql += String.format(Locale.US, "AND movie_id=%d ", movie_id);
    }
    if (lesson != null) {
      sql += String.format(Locale.US, "AND lesson=%d ", lesson);
    }
    sql += "ORDER BY seen_time DESC LIMIT 1";

    return queryStatusOne(sql, localConnection, localStatement);
  }

  /**
   * Used by the migrations to drop the renamed copies; IF EXISTS makes it a no-op when the table
   * is missing.
   */
  public final String dropTableSql(String dstTable) {
    return String.format(Locale.US, "DROP TABLE IF EXISTS '%s'; ", dstTable);
  }

  /**
   * Looks up a movie id by exact title in the in-memory basic table. Returns the id only when
   * exactly one row matches; none, several or a failed query give -2.
   */
  public int queryBasicByTitle(String title) {
    if (!title.isEmpty()) {
      title = title.replaceAll("'", "''");
    }

    String sql = String.format(Locale.US, "SELECT * FROM basic WHERE title='%s'", title);

    ArrayList<WordEntry> cards = new ArrayList<>();

    try (ResultSet resultSet = memoryStatement.executeQuery(sql)) {
      while (resultSet.next()) {
        WordEntry card = new WordEntry();
        card.movieId = resultSet.getInt("movie_id");
        card.title = resultSet.getString("title");
        card.rating = resultSet.getFloat("rating");
        resultSet.getString("type");
        card.isAdult = resultSet.getInt("is_adult");
        card.year = resultSet.getInt("year");
        cards.add(card);
      }
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    if (cards.size() == 1) {
      return cards.get(0).movieId;
    }
    return -2;
  }

  /**
   * Returns 0 when the statement ran, even if it changed no rows, and -1 when it threw. The error
   * is logged only at fine level.
   */
  public final int executeUpdate(String sql, Connection conn, Statement stmt) {
    int ret;

    try {
      stmt.executeUpdate(sql);
      ret = 0;
    } catch (SQLException ex) {
      LoggerProvider.getLogger("jclient.log").fine(ex.toString());
      ret = -1;
    }

    return ret;
  }

  /**
   * Joins basic with cover, so a movie with no cover row comes back as a blank MovieCover. Genres
   * are attached either way, so a blank cover can still carry genre text.
   */
  public MovieCover getMovieCover(int movieId) {

    String sql = String.format(Locale.US, "SELECT B.*, C.binary AS binary FROM basic AS B, cover AS C "
            + "WHERE B.movie_id=%d AND B.movie_id=C.movie_id", movieId);
    ArrayList<MovieCover> rows = queryMovies(sql, memoryConnection, memoryStatement);
    MovieCover movieCover;
    if (rows.size() == 1) {
      movieCover = rows.get(0);
    } else {
      movieCover = new MovieCover();
    }

    String genresString = "";
    ArrayList<String> genres = queryStringList(String.format(Locale.US,
            "SELECT genre FROM genres WHERE movie_id=%d",
            movieId), memoryConnection, memoryStatement);
    for (String genre : genres) {
      genresString = LogUtils.joinWith(genresString, genre, " ");
    }
    movieCover.genres = genresString;

    return movieCover;
  }

  /**
   * Returns the contact only when exactly one row matches; zero or several give an empty
   * CredentialPair.
   */
  public final CredentialPair querySingleWaContact(String sql, Connection conn, Statement stmt) {

    ArrayList<CredentialPair> rows = queryWaContacts(sql, conn, stmt);
    if (rows.size() == 1) {
      return rows.get(0);
    }
    return new CredentialPair();
  }

  /**
   * Returns movies, with cover bytes, that have at least min distinct words in word_details,
   * sorted by title. Example: min 50 keeps a movie with 50 distinct word_ids and drops one with
   * 49. Movies without a cover row are left out by the join.
   */
  public ArrayList<MovieCover> queryCoversWithMinWords(int min) {

    String sql = String.format(Locale.US, "SELECT B.*, C.binary AS binary FROM basic AS B, cover AS C "
            + "WHERE B.movie_id=C.movie_id AND B.movie_id IN "
            + "(SELECT movie_id FROM "
            + "(SELECT movie_id, COUNT(DISTINCT word_id) AS wc FROM word_details "
            + "GROUP BY movie_id  HAVING(wc>=%d))) "
            + "ORDER BY B.title ASC;", min);

    return queryMovies(sql, memoryConnection, memoryStatement);
  }

  /**
   * Maps each row to a CredentialPair whose first is jid and whose second is display_name; the SQL
   * must select those columns by name.
   */
  public final ArrayList queryWaContacts(String sql, Connection conn, Statement statement) {

    ArrayList rv = new ArrayList<>();
    try (ResultSet res = statement.executeQuery(sql)) {
      while (res.next()) {
        CredentialPair waUser = new CredentialPair();
        waUser.first = res.getString("jid");
        res.getInt("raw_contact_id");
        waUser.second = res.getString("display_name");
        rv.add(waUser);
      }
      res.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * The result runs on its own Statement from createStatement, not memoryStatement, closed after
   * the read. A null pos, offset or count_per_page filters nothing.
   */
  public ArrayList queryWordsByMovie(Integer movie_id, String pos, Integer offset, Integer count_per_page) {
    // Fetches every matching word, then filters and pages in memory, so the cost grows with the
    // whole result rather than the page size.
    String sql = "SELECT words.*, WDS.movie_id, WDS.count from ";
    sql += "(SELECT wd.word_id, wd.movie_id, COUNT(*) AS count FROM word_details AS wd ";

    if (movie_id != null) {
      sql += String.format(Locale.US, "WHERE wd.movie_id=%d ", movie_id);
    }
    sql += "GROUP BY wd.word_id) AS WDS ";
    // NATURAL JOIN pairs rows on every column name that the subquery and words share, word_id
    // among them.
    sql += "NATURAL JOIN words ";
    sql += "ORDER BY WDS.count DESC ";

    Statement statement = createStatement(memoryConnection);
    ArrayList<Word> words = queryWords(sql, memoryConnection, statement, true, true);
    closeQuietly(null, statement);
    // Filtering runs before paging, so offset counts only words of the chosen pos.
    if (pos != null) {
      words.removeIf(word -> !pos.equals(word.pos));
    }
    if (offset != null && count_per_page != null) {
      // Both bounds are clamped to the list size. Example: 25 words with offset 20 and count 10
      // give subList(20, 25), five words; offset 30 gives subList(25, 25), an empty list. The copy
      // detaches the result from words.
      return new ArrayList<>(words.subList(Math.min(offset, words.size()), Math.min(offset + count_per_page, words.size())));
    }
    return words;
  }

  /**
   * Maps rows to WordRecord. The SQL must select count and movie_id besides the words columns, as
   * queryWordsByMovies and queryWordsInMovie do; otherwise the first row throws and an empty list
   * is returned.
   */
  public ArrayList queryWordRecords(String sql, Connection conn, Statement statement) {
    ArrayList<WordRecord> rv = new ArrayList<>();
    try (ResultSet res = statement.executeQuery(sql)) {
      while (res.next()) {
        WordRecord word = new WordRecord();
        word.wordId = res.getLong("word_id");
        word.word = res.getString("word");
        word.pos = res.getString("pos");
        word.phoneme = res.getString("phoneme");
        word.translation = res.getString("translation");
        word.count = res.getInt("count");
        word.movieId = res.getInt("movie_id");
        rv.add(word);
      }
      res.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Deletes only when databaseType is 0; any other value returns -1. Deleting a word that is not a
   * favorite still returns 0.
   */
  public int deleteFavoriteWord(long wordId, int databaseType) {
    int ret;
    final int LOCAL = 0;
    if (databaseType == LOCAL) {
      ret = executeUpdate(String.format(Locale.US,
                      "DELETE FROM favorite_words WHERE word_id=%d",
                      wordId), localConnection,
              localStatement);
    } else {
      ret = -1;
    }
    return ret;
  }

  /**
   * Maps each row to a MovieCover: info holds the basic columns and cover holds the bytes of the
   * column named binary. Queries must alias the cover column that way, as getMovieCover and
   * queryCoversWithMinWords do.
   */
  public ArrayList queryMovies(String sql, Connection conn, Statement statement) {

    ArrayList rv = new ArrayList<>();
    try (ResultSet res = statement.executeQuery(sql)) {
      while (res.next()) {
        MovieCover m = new MovieCover();
        WordEntry wordEntry = new WordEntry();
        wordEntry.movieId = res.getInt("movie_id");
        wordEntry.title = res.getString("title");
        wordEntry.rating = res.getFloat("rating");
        res.getString("type");
        wordEntry.isAdult = res.getInt("is_adult");
        wordEntry.year = res.getInt("year");
        m.cover = res.getBytes("binary");
        m.info = wordEntry;
        rv.add(m);
      }
      res.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Stamps seen_time and modify_time with now on every status row matching movie, level and
   * lesson, so duplicates all change. Returns 0 even when no row matched.
   */
  public int updateStatus(MovieStatus status) {
    int ret;
    String sql = String.format(Locale.US, "UPDATE status SET "
                    + "seen_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER), "
                    + "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER) "
                    + "WHERE movie_id=%d AND level=%d AND lesson=%d;",

            status.movieId, status.level, status.lesson);
    ret = executeUpdate(sql, localConnection, localStatement);

    return ret;
  }

  /**
   * Returns the settings row only when exactly one exists; zero or several give a new
   * ProgressState.
   */
  public final ProgressState querySettings(String sql, Connection conn, Statement statement) {

    ArrayList<ProgressState> rows = querySettingsList(sql, conn, statement);

    if (rows.size() == 1) {
      return rows.get(0);
    }
    return new ProgressState();
  }

  /**
   * Sets level, lesson and lesson_start to -1 and stamps modify_time on every settings row, since
   * there is no WHERE.
   */
  public final int updateLevelAndLesson() {
    int ret;
    String sql = String.format(Locale.US, "UPDATE settings SET level=%d, lesson=%d, lesson_start=%d, "
                    + "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",

            -1, -1, -1);
    ret = executeUpdate(sql, localConnection, localStatement);

    return ret;
  }

  /**
   * Maps settings rows to ProgressState. The SQL must return every column read here, or the first
   * row throws and the list stays empty.
   */
  public final ArrayList querySettingsList(String sql, Connection conn, Statement statement) {

    ArrayList<ProgressState> rv = new ArrayList<>();
    try (ResultSet res = statement.executeQuery(sql)) {
      while (res.next()) {
        ProgressState p = new ProgressState();
        res.getInt("_id");
        p.theme = res.getInt("theme");
        p.movieIdMovies = res.getInt("movie_id_movies");
        p.movieIdFav = res.getInt("movie_id_fav");
        p.movieIdEdu = res.getInt("movie_id_edu");
        p.moviesPos = res.getString("movies_pos");
        p.popularPos = res.getString("popular_pos");
        p.commonPos = res.getString("common_pos");
        p.favoritePos = res.getString("favorite_pos");
        p.level = res.getInt("level");
        p.lesson = res.getInt("lesson");
        p.lessonStart = res.getInt("lesson_start");
        p.wordNum = res.getInt("word_num");
        res.getInt("modify_time");
        res.getInt("create_time");
        rv.add(p);
      }
      res.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Sets level and lesson to -1 on every settings row; lesson_start keeps its value.
   */
  public final int resetLevelAndLesson() {
    int ret;
    String sql = String.format(Locale.US, "UPDATE settings SET level=%d, lesson=%d, "
                    + "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
            -1, -1);
    ret = executeUpdate(sql, localConnection, localStatement);

    return ret;
  }

  /**
   * Returns a row only when exactly one arrives; zero or several give a new MovieStatus. With
   * queryStatus's LIMIT 1, a blank MovieStatus means no match.
   */
  public final MovieStatus queryStatusOne(String sql, Connection conn, Statement statement) {

    ArrayList<MovieStatus> rows = queryStatusList(sql, conn, statement);

    if (rows.size() == 1) {
      return rows.get(0);
    }
    return new MovieStatus();
  }

  /**
   * Sets lesson_start to -1 and stamps modify_time on every settings row.
   */
  public final int resetLessonStart() {
    int ret;
    String sql = String.format(Locale.US, "UPDATE settings SET lesson_start=%d, "
                    + "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
            -1);
    ret = executeUpdate(sql, localConnection, localStatement);

    return ret;
  }

  /**
   * Maps status rows to MovieStatus with movie, level, lesson and word count. Errors return the
   * rows read so far.
   */
  public final ArrayList queryStatusList(String sql, Connection conn, Statement statement) {

    ArrayList<MovieStatus> rv = new ArrayList<>();
    try (ResultSet res = statement.executeQuery(sql)) {
      while (res.next()) {
        MovieStatus s = new MovieStatus();
        s.movieId = res.getInt("movie_id");
        s.level = res.getInt("level");
        s.lesson = res.getInt("lesson");
        s.wordNum = res.getInt("word_num");
        res.getInt("seen_time");
        res.getInt("modify_time");
        res.getInt("create_time");
        rv.add(s);
      }
      res.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Sets each word's favorite flag to 1 or 0 by counting its row in the file database. It runs one
   * COUNT query per word, so a list of n words costs n queries on localStatement.
   */
  public void markFavorites(List<Word> wordEntries) {
    for (Word w : wordEntries) {
      w.favorite = (countFavoriteWord(w.wordId) > 0) ? 1 : 0;
    }
  }

  /**
   * Maps rows to Word. count and movie_id are read only when their flags are set, so a query
   * without those columns must pass false; true for a missing column throws on the first row and
   * yields an empty list.
   */
  public ArrayList queryWords(String sql,
                              Connection conn,
                              Statement statement,
                              boolean include_count,
                              boolean include_movie_id) {

    ArrayList<Word> rv = new ArrayList<>();

    try (ResultSet res = statement.executeQuery(sql)) {
      while (res.next()) {
        Word word = new Word();
        word.wordId = res.getLong("word_id");
        word.word = res.getString("word");
        word.pos = res.getString("pos");
        word.phoneme = res.getString("phoneme");
        word.translation = res.getString("translation");
        if (include_count) {
          word.count = res.getInt("count");
        }
        if (include_movie_id) {
          word.movieId = res.getInt("movie_id");
        }
        rv.add(word);
      }
      res.close();
    } catch (SQLException ex) {
      final Logger logger = LoggerProvider.getLogger("jclient.log");
      LogUtils.logError(ex, LogUtils.builderOf("Cannot execute query: ", sql, "\t"), logger);
    }
    return rv;
  }

  /**
   * Index statements for the in-memory basic table, run by createMemoryIndexes. The unique
   * movie_id index makes the batch fail if the restored data repeats a movie id.
   */
  public final String[] basicIndexSql() {
    return new String[]{
            "CREATE INDEX IF NOT EXISTS ix_basic_title on basic(title);",
            "CREATE INDEX IF NOT EXISTS ix_basic_type on basic(type);",
            "CREATE INDEX IF NOT EXISTS ix_basic_rating on basic(rating);",
            "CREATE UNIQUE INDEX IF NOT EXISTS iux_basic_movie_id on basic(movie_id);"};
  }

  /**
   * Indexes for the example_details join columns and the reading_time order used by queryExamples.
   */
  public final String[] exampleDetailsIndexSql() {
    return new String[]{
            "CREATE INDEX IF NOT EXISTS ix_example_details_reading_time on example_details(reading_time);",
            "CREATE INDEX IF NOT EXISTS ix_example_details_movie_id on example_details(movie_id);",
            "CREATE INDEX IF NOT EXISTS ix_example_details_example_id on example_details(example_id);"
    };
  }

  /**
   * The unique word_id index is what makes insertFavoriteWord's OR IGNORE skip duplicates and
   * keeps countFavoriteWord at 0 or 1.
   */
  public final String[] favoriteWordsIndexSql() {
    return new String[]{
            "CREATE UNIQUE INDEX IF NOT EXISTS favorite_words_uindex_word_id on favorite_words(word_id);",
            "CREATE INDEX IF NOT EXISTS favorite_words_index_pos on favorite_words(pos);",
            "CREATE INDEX IF NOT EXISTS favorite_words_index_count on favorite_words(count);",
            "CREATE INDEX IF NOT EXISTS favorite_words_index_create_time on favorite_words(create_time);"};
  }

  /**
   * The unique theme index allows one settings row per theme value and is the key that
   * insertDefaultSettings' OR REPLACE replaces on.
   */
  public final String[] settingsIndexSql() {
    return new String[]{
            "CREATE UNIQUE INDEX IF NOT EXISTS settings_uindex_theme on settings(theme);",
            "CREATE INDEX IF NOT EXISTS settings_index_CreateTime on settings(create_time);",
    };
  }

  /**
   * These are plain indexes only, so they speed up queryStatus and updateStatus without enforcing
   * one row per movie, level and lesson.
   */
  public final String[] statusIndexSql() {
    return new String[]{
            "CREATE INDEX IF NOT EXISTS status_index_movie_id on status(movie_id);",
            "CREATE INDEX IF NOT EXISTS status_index_level on status(level);",
            "CREATE INDEX IF NOT EXISTS status_index_lesson on status(lesson);",
    };
  }

  /**
   * The unique jid index backs insertWaContact's replace, and raw_contact_id is indexed for
   * queryWaContact.
   */
  public final String[] waContactsIndexSql() {
    return new String[]{
            "CREATE UNIQUE INDEX IF NOT EXISTS  wa_contacts_uindex_jid ON wa_contacts(jid);",
            "CREATE INDEX IF NOT EXISTS  wa_contacts_index_raw_contact_id ON wa_contacts(raw_contact_id);"
    };
  }

  /**
   * Indexes for the word_details joins and groupings in the word and example queries.
   */
  public final String[] wordDetailsIndexSql() {
    return new String[]{
            "CREATE INDEX IF NOT EXISTS ix_word_details_word_id on word_details(word_id);",
            "CREATE INDEX IF NOT EXISTS ix_word_details_movie_id on word_details(movie_id);",
            "CREATE INDEX IF NOT EXISTS ix_word_details_example_id on word_details(example_id);"
    };
  }

  /**
   * Both word text and word_id are unique in words, so the batch fails if the restored data
   * repeats either.
   */
  public final String[] wordsIndexSql() {
    return new String[]{
            "CREATE UNIQUE INDEX IF NOT EXISTS iux_words_word on words(word);",
            "CREATE UNIQUE INDEX IF NOT EXISTS iux_words_word_id on words(word_id);",
            "CREATE INDEX IF NOT EXISTS ix_words_pos on words(pos);",
    };
  }
}
