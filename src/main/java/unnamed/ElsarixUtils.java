/*
 * Static helpers for an Android app built around words, movies and per-screen settings. They cover
 * four areas: mapping codes to localized labels, building UI pieces (spinner adapters, rounded
 * drawables, dialogs, toasts), starting activities with extras, and managing word audio files. The
 * database helpers read through MainActivity.database. Settings writers update the settings table
 * over the local connection, copy each successful change into MainActivity.settings, and skip the
 * write when the cached value already matches. Word audio is played from a recent folder, backed
 * by a cache folder that receives the recent folder's oldest file; size limits trigger eviction
 * before a download. Account removal and client connection read and change MainActivity statics
 * such as userEmail, registered and connectionStatus.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ir.elsarix.BasicsActivity;
import ir.elsarix.ExamplesActivity;
import ir.elsarix.MainActivity;
import ir.elsarix.R;
import ir.hiybaj.Elsarix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods and no fields of its own; all shared state lives in MainActivity's
 * static fields.
 */
@SuppressWarnings({"NonConstantFieldWithUpperCaseName", "MagicNumber"})
public class ElsarixUtils {

    // Common Functions
    static public void startActivityOf(Context context, Class activityClass) {
        // No new-task flag is added, so the context is expected to be an Activity for the start to
        // go through.
        Intent i = new Intent(context, activityClass);

        context.startActivity(i);
    }

    static public String getCategoryName(Context context, String category) {
        String categoryName = "";

        // The keys must match exactly, including the trailing space on every multi-genre key, so
        // "Animation Drama Family" without the space falls through to the empty default; a null
        // category throws from the String switch.
        switch (category) {
            case "Others":
                categoryName = context.getResources().getString(R.string.select_group_others);
                break;
            case "Animation Family Fantasy ":
                categoryName = context.getResources().getString(R.string.select_group_animation_family_fantasy);
                break;
            case "Adventure Animation Comedy ":
                categoryName = context.getResources().getString(R.string.select_group_adventure_animation_comedy);
                break;
            case "Animation Drama Family ":
                categoryName = context.getResources().getString(R.string.select_group_animation_drama_family);
                break;
            case "Action Adventure Family ":
                categoryName = context.getResources().getString(R.string.select_group_action_adventure_family);
                break;
            case "Adventure Animation Drama ":
                categoryName = context.getResources().getString(R.string.select_group_adventure_animation_drama);
                break;
            case "Action Adventure Animation ":
                categoryName = context.getResources().getString(R.string.select_group_action_adventure_animation);
                break;
            case "Adventure Animation Family ":
                categoryName = context.getResources().getString(R.string.select_group_adventure_animation_family);
                break;
            case "Animation Comedy Family ":
                categoryName = context.getResources().getString(R.string.select_group_animation_comedy_family);
                break;
        }

        // Returns the empty string for any category not listed above.
        return categoryName;
    }

    static public String getModeName(Context context, int mode) {
        String modeName = "";

        // Codes 1 through 6 map to the six mode labels; any other value, including 0 or negatives,
        // yields the empty string.
        if (mode == 1) {
            modeName = context.getResources().getString(R.string.select_mode_all_words);
        } else if (mode == 2) {
            modeName = context.getResources().getString(R.string.select_mode_popular_words);
        } else if (mode == 3) {
            modeName = context.getResources().getString(R.string.select_mode_common_words);
        } else if (mode == 4) {
            modeName = context.getResources().getString(R.string.select_mode_favorit_words);
        } else if (mode == 5) {
            modeName = context.getResources().getString(R.string.select_mode_movie_words);
        } else if (mode == 6) {
            modeName = context.getResources().getString(R.string.select_mode_test_words);
        }

        return modeName;
    }

    static public String getMovieTitle(Context context, int movieId) {
        String movieTitle = context.getResources().getString(R.string.select_movie_all_movies);
        // -3 is the sentinel for "all movies" and keeps the localized all-movies label without
        // touching the database.
        if (movieId != -3) {
            DatabaseManager databaseManager = MainActivity.database;
            // The id is formatted as a plain integer, so no quoting or escaping is needed; the
            // lookup runs on the in-memory connection.
            ArrayList<String> titles = databaseManager.queryStringList(String.format(Locale.US,
                                                                                     "SELECT title FROM basic WHERE movie_id=%d",
                                                                                     movieId),
                                                                       databaseManager.memoryConnection,
                                                                       databaseManager.memoryStatement);
            // Exactly one matching row gives the title; zero rows or several rows both produce an
            // empty string rather than picking one.
            if (titles.size() == 1) {
                movieTitle = titles.get(0);
            } else {
                movieTitle = "";
            }
        }

        return movieTitle;
    }

    /**
     * Create an adapter holding all POS values for the select fragment.
     *
     * This method uses database manager to access pos field.
     *
     * @param context, context to be used for creating the adapter
     * @return ArrayAdapter<String>, final adapter to be used in fragment
     */
    static public ArrayAdapter<String> createPosAdapter(Context context) {
        // ArrayAdapter used to hold POS in list view, then to be used in spinner
        ArrayList<String> adapterList = new ArrayList<>();
        // The "all" label takes position 0, so every spinner index for a real POS is one higher
        // than its index in the query result.
        adapterList.add(context.getResources().getString(R.string.select_pos_all));

        // Fetching all POS(es)
        DatabaseManager databaseManager = MainActivity.database;
        // GROUP BY yields each distinct pos value once; the order of the groups is left to the
        // database.
        String query = String.format(Locale.US,
                                     "SELECT pos FROM words GROUP BY pos;");
        adapterList.addAll(databaseManager.queryStringList(query,
                                                           databaseManager.memoryConnection,
                                                           databaseManager.memoryStatement));

        // Prepare adapter
        ArrayAdapter<String> tempAdapter = new ArrayAdapter<>(context,
                                                              R.layout.my_spinner_item,
                                                              adapterList);

        // Uses the custom spinner item layout for the closed view; no dropdown layout is set here.
        return tempAdapter;
    }

    /**
     * Create a rounded drawable with customization.
     * Shape is rectangle, but you should specify most of the other parameters anyway.
     *
     * Optional dimensions can be used to specifying the view size externally, in case of not
     * setting the drawable itself.
     *
     * @param bgColor, background color in int code
     * @param cornerRadius, radius of the corners
     * @param strokeWidth, width of the border line
     * @param strokeColor, color of the border line in int code
     * @param width, optional width dimension (set 0 on not using)
     * @param height, optioanl height dimension (set 0 on not using)
     * @return GradientDrawable, basic Drawable ready for being set as background of the view
     */
    static public GradientDrawable createRoundedDrawable(int bgColor,
                                                          float cornerRadius,
                                                          int strokeWidth,
                                                          int strokeColor,
                                                          int width,
                                                          int height) {
        // Start with an empty drawable
        GradientDrawable drawable = new GradientDrawable();

        // Shape, radius, fill and stroke are applied in sequence on a fresh drawable, so every
        // call returns an independent object that callers may change.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(bgColor);
        drawable.setStroke(strokeWidth, strokeColor);

        // Specify the size, only if both dimensions are set
        if (width != 0 && height != 0) {
            // Passing 0 for either dimension skips sizing entirely, e.g. width 40 with height 0
            // leaves the drawable with no intrinsic size.
            drawable.setSize(width, height);
        }

        return drawable;
    }

    /**
     * Show the given message in an AlertDialog.
     *
     * @param context, context to be used for creating a dialog
     * @param message, message to be shown
     */
    static public void showDialog(Context context, String message) {
        final AlertDialog clientDialog = new AlertDialog.Builder(context)
        .create();
        // Touches outside the dialog do not dismiss it; the neutral button below is the on-screen
        // way to close it.
        clientDialog.setCanceledOnTouchOutside(false);
        clientDialog.setMessage(message);
        // The neutral button is labelled with the app's yes string and does nothing beyond
        // dismissing.
        clientDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                               context.getResources().getString(R.string.yes_string),
                               (dialog, which) -> dialog.dismiss());

        clientDialog.show();
    }

    /**
     * Check if current version of app is debuggable or not.
     *
     * @param context, context to be used for accessing application info
     * @return int, 1 if app is debuggable, otherwise 0
     */
    static public int isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Masks FLAG_DEBUGGABLE out of the application flags; any non-zero result means the
            // manifest marked the build debuggable.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch(Exception e) {
            // Any failure while reading the flags leaves debuggable false, so the method then
            // reports 0.
            e.printStackTrace();
        }

        // Returns an int rather than a boolean: 1 for debuggable, 0 otherwise.
        return debuggable ? 1 : 0;
    }

    /**
     * Create a toast object and return.
     * Supports text size and message configuration.
     *
     * @param context, context to create toast on it
     * @param message, message as String object
     * @param textSize, size of font
     * @param duration, time of toast visibility
     * @return Toast, toast with supported options
     */
    static public Toast makeToast(Context context,
                                  String message,
                                  @SuppressWarnings("SameParameterValue") int textSize,
                                  int duration) {
        // Setup toast before
        LinearLayout toastLayout = new LinearLayout(context);
        // The toast's look comes from the toast_shape drawable set on a LinearLayout wrapper
        // around a single TextView.
        toastLayout.setBackgroundResource(R.drawable.toast_shape);
        TextView toastTV = new TextView(context);
        toastTV.setTextColor(Color.BLACK);
        // TextView.setTextSize(float) interprets the value in scaled pixels, so callers passing 15
        // get 15sp text.
        toastTV.setTextSize(textSize);
        toastTV.setGravity(Gravity.CENTER_VERTICAL);
        // The text view is made non-clickable and non-focusable so it cannot take input focus.
        toastTV.setClickable(false);
        toastTV.setFocusable(false);
        toastTV.setFocusableInTouchMode(false);
        toastTV.setText(message);
        toastLayout.addView(toastTV);
        Toast toast = new Toast(context);
        toast.setView(toastLayout);
        // Places the toast at the top, centred horizontally, 300 pixels down from the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
        // Only LENGTH_SHORT is kept; any other duration value, including custom millisecond
        // counts, becomes LENGTH_LONG.
        if (duration == Toast.LENGTH_SHORT) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }

        // The toast is returned unshown; callers must call show() themselves, as playWordAudio
        // does.
        return toast;
    }

    /**
     * Start MainActivity ONLY in case of MainActivity.firstRun being set, otherwise nothing
     * will happen in calling this method.
     *
     * @param context, context to be used for creating Intent
     * @return boolean, 'true' in case of starting, otherwise 'false'
     */
    static public boolean startMainActivityIfFirstRun(Context context) {
        // Reads the static firstRun flag without changing it; whoever sets it decides whether this
        // start happens.
        if (MainActivity.firstRun) {
            Intent intent = new Intent(context, MainActivity.class);

            context.startActivity(intent);

            return true;
        } else {
            return false;
        }
    }

    // Returns -1 only when the contact row cannot be deleted. In that case
    // MainActivity.userEmail and MainActivity.registered are left unchanged.
    static public int removeAccount() {
        /**
         * Remove jid contact from database
         */
        if (MainActivity.userEmail != null &&
            !MainActivity.userEmail.isEmpty()) {
            // The delete runs only for a non-empty userEmail; a null or empty email skips straight
            // to clearing the registered flag.
            DatabaseManager databaseManager = MainActivity.database;
            // The email is escaped for quoting and raw_contact_id is fixed at 0, so only the row
            // for this jid with that contact id is targeted.
            String query = String.format(Locale.US,
                                         "DELETE from wa_contacts WHERE jid='%s' AND raw_contact_id=%d;",
                                         escapeSql(MainActivity.userEmail),
                                         0);
            // A non-zero executeUpdate result is treated as failure. In that case nothing else is
            // touched, including the session file.
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Database Erro: Cannot update contact to add name for client: " + MainActivity.userEmail);
                return -1;
            } else {
                // userEmail is cleared only after the delete succeeds, so a retry after failure
                // still has the email to work with.
                MainActivity.userEmail = "";
            }
        }
        // registered becomes false on every path that reaches here, including when there was no
        // email to delete.
        MainActivity.registered = false;

        /**
         * Remove client_session File from disk
         */
        File file = new File("/data/data/ir.elsarix/session_client.bin");
        // A failed delete, including a missing file, is only logged; the method still returns 0.
        if (!file.delete()) {
            final String message = "Cannot delete client session file during removing account";
            LoggerProvider.getLogger("jclient.log").warning(message);
        }

        return 0;
    }

    static public long getFolderSize(String directoryPath) {
        File directory = new File(directoryPath);
        // A missing path returns -1, which playWordAudio takes as the sign to create the recent
        // folder.
        if (!directory.exists()) {
            LoggerProvider.getLogger("jclient.log").warning("There's no such file to get the size. (%s)" + directoryPath);
            return -1;
        }
        long length = 0;
        // Only direct children are listed. A subdirectory adds its own File.length, not the size
        // of its contents, so the total covers just top-level files.
        File[] files = directory.listFiles();
        //noinspection ConstantConditions
        for (File file : files){
            // Sums byte lengths; for example, files of 4,000 and 6,000 bytes give 10,000.
            length += file.length();
        }
        return length;
    }

    /**
     * Find the oldest file inside the given directory.
     *
     * @param parentFile, file represents directory
     * @return File, object points to the oldest file inside the directory, otherwise null
     */
    static public File findOldestFile(File parentFile) {
        File oldest = null;
        // Starting at Long.MAX_VALUE lets the first file listed become the initial candidate.
        long time = Long.MAX_VALUE;
        //noinspection ConstantConditions
        for (File file : parentFile.listFiles()) {
            // Strict less-than keeps the earliest-listed file when two share a timestamp. Listing
            // order comes from the file system, so ties are not ordered by name.
            if (file.lastModified() < time) {
                time = file.lastModified();
                oldest = file;
            }
        }
        // Null comes back when the directory has no entries.
        return oldest;
    }

    static public int deleteOldestFile(String folderPathString) {
        File folder = new File(folderPathString);
        if (!folder.exists()) {
            LoggerProvider.getLogger("jclient.log").warning("There's no such folder. (%s)" + folderPathString);
            // A missing folder is logged but reported as 0, the same value as a successful delete.
            return 0;
        }
        // The oldest entry is chosen by last-modified time, so it may also be a subdirectory.
        File oldestFile = findOldestFile(folder);
        if (oldestFile != null) {
            //noinspection ResultOfMethodCallIgnored
            oldestFile.delete();
            // The delete result is ignored, so 0 means a file was chosen, not that it was actually
            // removed.
            return 0;
        } else {
            // -1 is returned only when the folder exists but is empty.
            return -1;
        }
    }

    static public long moveOldestFile(String fromFolderPathString, String toFolderPathString) {
        File fromFolder = new File(fromFolderPathString);
        File toFolder = new File(toFolderPathString);
        // Both folders must already exist; neither is created here.
        if (!fromFolder.exists() |
            !toFolder.exists()) {
            LoggerProvider.getLogger("jclient.log")
                     .warning("There's no such folder (%s|%s)." + fromFolderPathString +
                              toFolderPathString);
            return -1;
        }
        // Same oldest-by-modification choice as deleteOldestFile, applied to the source folder.
        File oldestFile = findOldestFile(fromFolder);
        if (oldestFile != null) {
            try {
                // The file is copied into the destination under its own name and only then
                // deleted, so a failed copy leaves the source file in place.
                CryptoUtil.copyStreamToFolder(new FileInputStream(oldestFile),
                                              toFolderPathString,
                                              oldestFile.getName());
                //noinspection ResultOfMethodCallIgnored
                oldestFile.delete();
            } catch (IOException e) {
                // A copy failure returns -1 and leaves the source file where it was.
                e.printStackTrace();
                return -1;
            }
            return 0;
        } else {
            // An empty source folder is reported as 0, just like a successful move.
            return 0;
        }
    }

    static public void playWordAudio(Context context, String wordName) {
        File audioFile;
        // The word name is inserted into the download URL unencoded, between a fixed prefix and
        // the .mp3 suffix.
        final String audioUrlString =
            String.format(Locale.US, "%s%s%s", "https://dl.wordapp.example/tts/words/", wordName, ".mp3");

        /**
         * First search in the recent folder
         */
        audioFile = new File(MainActivity.recentFilesPath + File.separator + wordName + ".mp3");
        // The recent folder is checked for .mp3 first and falls back to .mp4 under the same word
        // name.
        if (!audioFile.exists()) {
            audioFile = new File(MainActivity.recentFilesPath + File.separator + wordName + ".mp4");
        }

        /**
         * If it does NOT exist, check the cache folder and move the file into the recent folder.
         * If neither exists, then fetch it from server into the recent folder.
         * A failed download throws an Error.
         */
        if (!audioFile.exists()) {
            // In the cache the .mp3 name is likewise preferred; cachedFile switches to the .mp4
            // path only if that file exists.
            File cachedFile = new File(MainActivity.cacheDir + File.separator + wordName + ".mp3");
            // When neither cached file exists, cachedFile keeps the .mp3 path, and its name is
            // reused below to locate the downloaded file.
            if (!cachedFile.exists()) {
                File mp4File = new File(MainActivity.cacheDir + File.separator + wordName + ".mp4");
                if (mp4File.exists()) {
                    cachedFile = mp4File;
                }
            }
            // Cache miss: make room in both folders, then fetch from the server. Cache hit:
            // promote the cached file to the recent folder.
            if (!cachedFile.exists()) {
                /**
                 * Check folder sizes and clear them if needed
                 */
                final long cachedSize = ElsarixUtils.getFolderSize(MainActivity.cacheDir);
                // -1 means the recent folder is missing; it is created here and counted as empty
                // so the size checks can go ahead.
                long recentSize = ElsarixUtils.getFolderSize(MainActivity.recentFilesPath);
                if (recentSize == -1) {
                    recentSize = 0;
                    ElsarixUtils.createDirectories(MainActivity.recentFilesPath);
                }
                // At 30,000,000 bytes or more, only the single oldest cache file is removed per
                // call, so the folder may stay above the limit for several plays.
                if (cachedSize >= 30000000L) {
                    ElsarixUtils.deleteOldestFile(MainActivity.cacheDir);
                }
                // At 12,000,000 bytes or more, the oldest recent file moves into the cache. This
                // runs after the cache eviction, so the moved file is not the one deleted.
                if (recentSize >= 12000000L) {
                    ElsarixUtils.moveOldestFile(MainActivity.recentFilesPath, MainActivity.cacheDir);
                }
                // The download goes into the recent folder and throws an Error on failure, which
                // stops this method before any player is made.
                ElsarixUtils.downloadToRecentFiles(audioUrlString);
            } else {
                try {
                    // The cached file is copied into the recent folder under the same name and
                    // then deleted from the cache. A copy failure shows a toast and returns
                    // without playing.
                    CryptoUtil.copyStreamToFolder(new FileInputStream(cachedFile),
                                                  MainActivity.recentFilesPath,
                                                  cachedFile.getName());
                    //noinspection ResultOfMethodCallIgnored
                    cachedFile.delete();
                } catch (IOException e) {
                    ElsarixUtils.makeToast(context,
                                         context.getResources().getString(R.string.word_errors_file_not_found),
                                         15,
                                         Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The path is rebuilt from cachedFile's name in both branches. For example, with
            // nothing cached and a word of "go", playback looks for go.mp3 in the recent folder.
            audioFile = new File(MainActivity.recentFilesPath + File.separator + cachedFile.getName());
        }

        // Made once the file is in place, so no early return leaves a player behind.
        MediaPlayer mp = new MediaPlayer();
        // setDataSource and prepare run synchronously, so any missing or unreadable file lands in
        // the catch before start is called.
        try {
            // The player is freshly created, so reset here only makes sure it starts from the idle
            // state.
            mp.reset();
            mp.setDataSource(audioFile.getPath());
            mp.prepare();
            // Each play has its own player, released when the sound ends or fails.
            mp.setOnCompletionListener(MediaPlayer::release);
            // start follows registration of the completion listener, so the player is released
            // once playback ends.
            mp.start();
        } catch (Exception e) {
            // On any failure the player is released at once and a file-not-found toast is shown
            // instead.
            mp.release();
            ElsarixUtils.makeToast(context,
                                 context.getResources().getString(R.string.word_errors_file_not_found),
                                 15,
                                 Toast.LENGTH_SHORT).show();
        }
    }

    static public void updateMovieId(@SuppressWarnings("NonFinalFieldReferenceInEquals") int movieId,
                                     int activity) {
        // Activity code 1 writes movie_id_movies, 4 writes movie_id_fav, and 5 writes
        // movie_id_edu; any other code only logs.
        if (activity == 1) {
            // Equal values return early, so no SQL runs and modify_time is not touched.
            if (MainActivity.settings.movieIdMovies == movieId)
                return;/* Value is the same, no update needed */

            DatabaseManager databaseManager = MainActivity.database;
            // modify_time is computed in milliseconds since the Unix epoch: julianday('now') minus
            // 2440587.5, the Julian day of 1970-01-01, gives days, and 86400000 turns days into
            // milliseconds. For example, a Julian day of 2440588.5 gives 86,400,000.
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET movie_id_movies=%d, " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         movieId);
            // The cached setting changes only when the update returns 0, so memory and database
            // stay in step after a failure.
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update movieIdAll of setting by calling updateMovieIdMovies from AllWordsActivity");
            } else
                MainActivity.settings.movieIdMovies = movieId;
        } else if (activity == 4) {
            // Same early-return and write-then-cache pattern as code 1, applied to the favorites
            // column.
            if (MainActivity.settings.movieIdFav == movieId)
                return;/* Value is the same, no update needed */

            DatabaseManager databaseManager = MainActivity.database;
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET movie_id_fav=%d, " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         movieId);
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update movieIdFav of setting by calling updateMovieIdFav from FavoritActivity");
            } else
                MainActivity.settings.movieIdFav = movieId;
        } else if (activity == 5) {
            // Code 5 is the one syncSettings uses to store the education movie id.
            if (MainActivity.settings.movieIdEdu == movieId)
                return;/* Value is the same, no update needed */

            DatabaseManager databaseManager = MainActivity.database;
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET movie_id_edu=%d, " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         movieId);
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update movieIdEdu of setting by calling updateMovieIdEdu from EducationActivity");
            } else
                MainActivity.settings.movieIdEdu = movieId;
        } else {
            // Unknown activity codes change neither the database nor memory.
            LoggerProvider.getLogger("jclient.log")
                   .severe("Wrong mode selection for updating movieId");
        }
    }

    static public void updatePos(int mode, @SuppressWarnings("NonFinalFieldReferenceInEquals") String pos) {
        // POS modes 1 to 4 map to movies_pos, popular_pos, common_pos and favorite_pos
        // respectively.
        if (mode == 1)
        {
            // equals is called on the cached value, so that field must be non-null; a null pos
            // argument simply counts as different.
            if (MainActivity.settings.moviesPos.equals(pos))
                return;/* Value is the same, no update needed */

            DatabaseManager databaseManager = MainActivity.database;
            // The pos value goes through escapeSql before it is placed inside quotes in the
            // statement.
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET movies_pos='%s', " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         escapeSql(pos));
            // As in updateMovieId, the in-memory copy is updated only after a zero result from
            // executeUpdate.
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update pos of setting by calling updatePos");
            } else
                MainActivity.settings.moviesPos = pos;
        } else if (mode == 2)
        {
            // Mode 2 uses the same compare, escape, update and cache sequence for popular_pos.
            if (MainActivity.settings.popularPos.equals(pos))
                return;/* Value is the same, no update needed */

            DatabaseManager databaseManager = MainActivity.database;
            String query = String.format(
            Locale.US,
            "UPDATE settings SET popular_pos='%s', modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
            escapeSql(pos)
            );
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update pos of setting by calling updatePopularPos");
            } else
                MainActivity.settings.popularPos = pos;
        } else if (mode == 3)
        {
            // Mode 3 follows the same sequence for common_pos.
            if (MainActivity.settings.commonPos.equals(pos))
                return;/* Value is the same, no update needed */

            DatabaseManager databaseManager = MainActivity.database;
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET common_pos='%s', " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         escapeSql(pos));
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update pos of setting by calling updateCommonPos");
            } else
                MainActivity.settings.commonPos = pos;
        } else if (mode == 4)
        {
            // Mode 4 follows the same sequence for favorite_pos.
            if (MainActivity.settings.favoritePos.equals(pos))
                return;/* Value is the same, no update needed */

            DatabaseManager databaseManager = MainActivity.database;
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET favorite_pos='%s', " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         escapeSql(pos));
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update pos of setting by calling updateFavPos");
            } else
                MainActivity.settings.favoritePos = pos;
        } else
            LoggerProvider.getLogger("jclient.log")
                   .warning("There is not known activity. Do nothing in calling updatePos");
    }

    // Doubles single quotes so the value stays inside an SQL string literal
    static private String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil. A null input is passed back as null.
        return value == null ? null : value.replace("'", "''");
    }

    // Returns 0 when connected, -9 when initiation fails and -5 when connect fails. Retries happen
    // only when retryOnFail is true.
    static public int connectClient(Elsarix jclient, boolean retryOnFail) {
        int ret;

        // Initiation receives a fixed message-store database path and a log file inside
        // MainActivity.logDir; any non-zero result ends the call with -9 before connecting.
        ret = jclient.initiation("/data/data/ir.elsarix/msgstore.db",
                                 MainActivity.logDir + "chiyba.log");
        LoggerProvider.getLogger("jclient.log").info("Elsarix: Return value of 'initiation' is: " + ret);
        if (ret != 0)
            return -9;

        // The first connect attempt is made regardless of retryOnFail; that flag only decides what
        // happens after a failure.
        ret = jclient.connect();
        LoggerProvider.getLogger("jclient.log").info("Elsarix: Return value of 'connect' is: " + ret);
        if (ret != 0) {
            LoggerProvider.getLogger("jclient.log").severe("Elsarix: Connection Failed");

            if (!retryOnFail)
                return -5;

            // connectionStatus is set to 0 while retries run. A later successful retry leaves it
            // at 0, and exhausting the retries sets it to -1.
            MainActivity.connectionStatus = 0;
            int retry = 0;

            // Up to three more attempts, each preceded by a 10-second sleep, so the calling thread
            // can be blocked for about 30 seconds.
            while (retry < 3 &&
                   ret != 0) {
                try {
                    TimeUnit.SECONDS.sleep(10);
                    ret = jclient.connect();
                    LoggerProvider.getLogger("jclient.log").info("Return value of 'connect' in retry is: " + (retry+1) + " ret = " + ret);
                    retry++;
                } catch (InterruptedException e) {
                    LoggerProvider.getLogger("jclient.log").severe("Interrupted Exception: " + e);
                    // An interrupt during the sleep ends the retries with -5, and connectionStatus
                    // stays at 0.
                    return -5;
                } catch (Exception e) {
                    LoggerProvider.getLogger("jclient.log").severe("Exception: " + e);
                    return -5;
                }
            }

            LoggerProvider.getLogger("jclient.log").info("Retry to 'connect' is tries " + (retry+1) + " ret = " + ret);

            // Three failed retries produce -5. A success on any retry leaves ret at 0 and falls
            // through to the success return below.
            if (retry >= 3 &&
                ret != 0)
            {
                MainActivity.connectionStatus = -1;

                return -5;
            }
        }

        LoggerProvider.getLogger("jclient.log").info("Elsarix: Connection is OK");

        return 0;
    }

    static public int createDirectories(String filePathString) {
        Path                  myFilePath;
        try {
            // Files and Paths need API level 26 (Android O); on older devices nothing is created
            // and -1 is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myFilePath = Paths.get(filePathString);
                // createDirectories creates missing parents too and does not fail when the
                // directory already exists, so repeated calls return 0.
                Files.createDirectories(myFilePath);
                return 0;
            }
        } catch (IOException e) {
            // An I/O failure, such as a regular file sitting on the path, is printed and reported
            // as -1.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Updates general settings of app by progress values.
     *
     * @param movieStatus, Object cotainin three status's
     */
    static public void syncSettings(MovieStatus movieStatus) {
        // The three progress values are compared against the cached settings one at a time, and
        // each is written only if it differs.
        int movieId = movieStatus.movieId;
        int lesson = movieStatus.lesson;
        int wordnum = movieStatus.wordNum;

        // The movie id is delegated to updateMovieId with code 5, which writes movie_id_edu.
        if (MainActivity.settings.movieIdEdu != movieId)
            ElsarixUtils.updateMovieId(movieId, 5);

        // The lesson and word-number updates are independent, so one failing does not stop the
        // other from being attempted.
        if (MainActivity.settings.lesson != lesson)
        {
            DatabaseManager databaseManager = MainActivity.database;
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET lesson=%d, " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         lesson);
            // On success the cached lesson is updated; on failure it keeps the old value and the
            // next sync tries again.
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update lesson of setting by calling updateLesson");
            } else
                MainActivity.settings.lesson = lesson;
        }

        if (MainActivity.settings.wordNum != wordnum)
        {
            DatabaseManager databaseManager = MainActivity.database;
            String query = String.format(Locale.US,
                                         "UPDATE settings " +
                                         "SET word_num=%d, " +
                                         "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);",
                                         wordnum);
            // The same write-then-cache rule applies to word_num.
            if (databaseManager.executeUpdate(query,
                                              databaseManager.localConnection,
                                              databaseManager.localStatement) != 0) {
                LoggerProvider.getLogger("jclient.log")
                       .severe("Cannot update wordNum of setting by calling updateWordNum");
            } else
                MainActivity.settings.wordNum = wordnum;
        }
    }

    static public void startBasicsActivity(Context context, String word, long wordId, long exampleId, int mode) {
        Intent i = new Intent(context, BasicsActivity.class);
        // The receiving activity has to read these keys.
        i.putExtra("WORD",       word);
        // wordId and exampleId are longs and mode is an int, so the receiver must read them with
        // the matching typed getters to get the values back.
        i.putExtra("WORD_ID",    wordId);
        i.putExtra("EXAMPLE_ID", exampleId);
        i.putExtra("MODE",       mode);
        context.startActivity(i);
    }

    static public void startExamplesActivity(Context context, String word, long wordId, int wordCount, int movieId, String pos, int backPoint, int lastPosition) {
        Intent i = new Intent(context, ExamplesActivity.class);
        i.putExtra("WORD",       word);
        // wordId goes in as a long while the other numeric extras below are ints.
        i.putExtra("WORD_ID",    wordId);
        // These keys must stay in step with what ExamplesActivity reads.
        i.putExtra("WORD_COUNT", wordCount);
        i.putExtra("MOVIE_ID",   movieId);
        i.putExtra("POS",        pos);
        i.putExtra("BACK_POINT", backPoint);
        // The key spelling LAST_POSISION_IN_LIST is part of the contract with the receiver and
        // must match it exactly.
        i.putExtra("LAST_POSISION_IN_LIST", lastPosition);
        context.startActivity(i);
    }

    static public void downloadToRecentFiles(String audioUrlString) {
        // Replaces the current thread's StrictMode policy with one that permits everything, so the
        // download can run on the calling thread, including the main thread. The relaxed policy
        // stays in effect after this call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // The file goes into the recent folder. Any IOException is turned into an unchecked
            // Error, which callers such as playWordAudio do not catch.
            CryptoUtil.downloadToFolder(audioUrlString, MainActivity.recentFilesPath);
        } catch (IOException e) {
            throw new Error("Error copying server's key file");
        }
    }

    /**
     * Hides keyboard and cursor from UI
     *
     * @param context, passed context
     * @param searchView, SearchView attached to the keyboard
     * @param rootLayout, root layout
     */
    static public void hideKeyboard(Context context, EditText searchView, LinearLayout rootLayout) {
        // Passed context, current context of current Activity
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (searchView != null) {
            // Each non-null view's window token is used to request the keyboard be hidden; flag 0
            // applies no extra conditions.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        if (rootLayout != null) {
            // The root layout's token covers the case where focus is outside the search field;
            // both calls may run when both views are given.
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }
    }

    /**
     * Handles pos content of teh table and creates a pattern to show in listView
     *
     * @param tablePosContent, content of pos table
     * @return String, refined content picked from table
     */
    static public String formatWordList(String tablePosContent) {
        // row format: "word_points,word_points,..." => words with at least 50 points, comma separated
        final List<Integer> levels = Arrays.asList(75, 70, 65, 60, 55, 50);
        // Input entries look like word_points separated by commas, for example
        // "go_80,run_40,see_50".
        String[] rowTuples;
        String[] tuple;
        String word;
        int points;
        StringBuilder stringBuilder = new StringBuilder();
        boolean isKnown;
        // Without a comma the whole input is one entry. An empty string still becomes one empty
        // entry, which then has no points part to read.
        if (tablePosContent.contains(",")) {
            rowTuples = tablePosContent.split(",");
        } else {
            rowTuples = new String[1];
            rowTuples[0] = tablePosContent;
        }
        for (String rowTuple : rowTuples) {
            isKnown = false;
            // Each entry must contain an underscore followed by an integer; otherwise the index or
            // the parse throws and the whole call fails.
            tuple = rowTuple.split("_");
            word = tuple[0];
            points = Integer.parseInt(tuple[1]);
            // The levels are checked from highest to lowest and stop at the first match. Since 50
            // is the lowest level, any entry with at least 50 points counts as known.
            for (int level: levels) {
                if (points >= level) {
                    isKnown = true;
                    break;
                }
            }
            if (isKnown) {
                // Word seems to be known
                stringBuilder.append(word);
                // Each known word is followed by the separator character and a space. For the
                // example above, go (80) and see (50) are appended, and run (40) is skipped.
                stringBuilder.append("\u060c ");
            }
        }
        String finalList = "";
        // When no word qualified, the builder is empty and the empty string is returned.
        if (stringBuilder.length() > 1) {
            // Only the final separator is removed, and its trailing space stays. The example
            // therefore ends as go, separator, space, see, space.
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("\u060c"));
            finalList = stringBuilder.toString();
        }

        return finalList;
    }

}
