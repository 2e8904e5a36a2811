/*
 * Runs the app's main screen and keeps process-wide state in static fields shared by the activity
 * and its background threads. On the first creation in a process, onCreate does one-time setup:
 * the log folder and its storage permission in debuggable builds, the logger, the cache folder and
 * the splash animation. It then either starts DataLoadTask on a new thread or, when data is
 * already loaded, reads the user and refreshes the main button. DataLoadTask loads movies,
 * settings and the phoneme table, publishes database last, reads the registered user, may start
 * TaskLoopThread and finally posts LoadCompleteRunnable to the UI thread. TaskLoopThread polls
 * every 5 seconds and keeps a LoopWorker running through addNewTask, which connects the Elsarix
 * client and resumes the saved session.
 */
package ir.elsarix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import ir.hiybaj.Elsarix;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;

import unnamed.AppConfig;
import unnamed.BaseTask;
import unnamed.ContinueClickListener;
import unnamed.DatabaseManager;
import unnamed.DrawerInsetsListener;
import unnamed.DrawerNavigationListener;
import unnamed.ElsarixUtils;
import unnamed.LoadCompleteRunnable;
import unnamed.LogUtils;
import unnamed.LoggerProvider;
import unnamed.LoopWorker;
import unnamed.MainViewModel;
import unnamed.MovieCover;
import unnamed.MovieRepository;
import unnamed.NavigationHelper;
import unnamed.PermissionResultDispatcher;
import unnamed.Phoneme;
import unnamed.ProgressState;
import unnamed.StartClickListener;

/**
 * Static fields belong to the process, so values such as firstRun, splashShowing, database,
 * settings and taskQueue outlive a recreated activity; the instance fields are rebuilt with each
 * new MainActivity.
 */
public class MainActivity extends AppCompatActivity {
    public static MainViewModel viewModel = null;
    /**
     * Internal-storage folder used for logs by default; onCreate replaces it with an external
     * folder only in debuggable builds, and several paths fall back to this same value when that
     * folder cannot be used.
     */
    public static String logDir = "/data/data/ir.elsarix/";
    public static String cacheDir;
    public static String recentFilesPath;
    /**
     * Set only in addNewTask: 1 after a successful connection, or -1 or -2 copied from the
     * matching resumeSession return code; TaskLoopThread logs it on each pass.
     */
    public static short connectionStatus;
    /**
     * Newest row of the settings table, read by DataLoadTask; refreshActionButton reads its level,
     * so that method needs the load to have finished.
     */
    public static ProgressState settings = null;
    public static String userEmail = null;
    public static ArrayList<Phoneme> phonemeTable = null;
    /**
     * Stays null until DataLoadTask has finished its loading, and onCreate uses a null value to
     * decide whether to start that load.
     */
    public static DatabaseManager database = null;
    public static boolean splashShowing = true;
    /**
     * Holds the LoopWorker objects started by addNewTask; TaskLoopThread inspects it and keeps
     * running workers cycling in it.
     */
    public static Queue<Object> taskQueue = new LinkedList();
    public static boolean connected = false;
    /**
     * Becomes true once loadUser finds a non-empty email; until then TaskLoopThread does nothing
     * but sleep.
     */
    public static boolean registered = false;
    public static boolean taskAlive = false;
    /**
     * Guards the one-time setup in onCreate; cleared after the first pass, so later activity
     * instances in the same process skip the logging, cache and splash setup.
     */
    public static boolean firstRun = true;
    public static int loadCount = 0;
    public static boolean verboseLogging;
    public final Elsarix elsarixClient;
    /**
     * Built over the shared taskQueue; TaskLoopThread removes and re-adds workers through its
     * queue field.
     */
    public final BaseTask taskHolder = new BaseTask(taskQueue);
    /**
     * Ends TaskLoopThread's loop when true; DataLoadTask clears it just before it may start that
     * thread.
     */
    public boolean stopRequested;
    public Context appContext;

    /**
     * Each activity instance gets its own Elsarix client, which addNewTask connects and then uses
     * to resume the session.
     */
    public MainActivity() {
        super();
        elsarixClient = new Elsarix();
    }

    /**
     * Connects this activity's client, resumes the stored session for the user name taken as the
     * text before the first '@' in userEmail, and on success starts a LoopWorker and queues it.
     * resumeSession codes are remapped so the single test below can act on them: -2 sets
     * connectionStatus to -2 and becomes -10, which removes the account; -1 sets connectionStatus
     * to -1 and becomes -5, which is only logged. userEmail must be non-null, which holds when
     * TaskLoopThread calls this, because loadUser sets registered only for a non-empty email.
     */
    public static void addNewTask(MainActivity instance, String taskName, int retryCount) {
        int ret = ElsarixUtils.connectClient(instance.elsarixClient, false);
        if (ret == 0) {
            // resumeSession only runs when connectClient returned 0; any other connect code skips
            // straight to the failure branch below.
            ret = instance.elsarixClient.resumeSession(userEmail.split("@")[0], "/data/data/ir.elsarix/session_client.bin", "/data/data/ir.elsarix/chiyba.db");
            LoggerProvider.getLogger("jclient.log").info("Return value of 'resumeSession' is: " + ret);
            if (ret == -2) {
                connectionStatus = -2;
                ret = -10;
            } else if (ret == -1) {
                connectionStatus = -1;
                ret = -5;
            }
        }

        // Only 0 is a connection. A failed connectClient (-9, -5, -1) or resumeSession (-5) is
        // logged as a failure.
        if (ret == -10) {
            // Reached only when resumeSession returned -2; connected stays false and no worker is
            // queued, so a later pass of TaskLoopThread may try again.
            ElsarixUtils.removeAccount();
        } else if (ret != 0) {
            LoggerProvider.getLogger("jclient.log").warning("call updateConnection:CONNECTION_FAILED after ERROR.");
        } else {
            connected = true;
            LoggerProvider.getLogger("jclient.log").fine("call updateConnection:CONNECTED at the end of addNewTask.");
            connectionStatus = 1;
            // Only the name ElsarixLoop starts a worker; any other name is logged as severe and
            // leaves connected true with nothing queued.
            if (taskName.equals("ElsarixLoop")) {
                LoopWorker worker = new LoopWorker();
                // retryCount is handed to the worker; TaskLoopThread reads it back and adds one
                // each time it replaces a stopped worker, so the first worker gets 0, its
                // replacement 1, and so on.
                worker.launch("ElsarixLoop", retryCount);
                // Queued after launch so TaskLoopThread's next check finds a running worker and
                // puts it back instead of starting another.
                taskQueue.add(worker);
                LoggerProvider.getLogger("jclient.log").fine(LogUtils.newBuilder("New Stoka thread is added and alive status is: ").append(worker.isRunning()).append("taskQueue.size(): ").append(taskQueue.size()).toString());
            } else {
                LoggerProvider.getLogger("jclient.log").severe("Cannot create and run task by name of " + taskName);
            }
        }
    }

    /**
     * Labels and wires the main button from settings.level: -1, the value written into a fresh
     * settings row, gives the start text and StartClickListener, while any other level gives the
     * continue text and ContinueClickListener. settings must already be loaded, so the method runs
     * only after a finished load. bringToFront keeps the button above its sibling views.
     */
    public final void refreshActionButton() {
        Button btn = this.findViewById(R.id.btn_main_action);

        View.OnClickListener listener;

        if (settings.level != -1) {
            btn.setText(this.appContext.getResources().getString(R.string.btn_continue));

            listener = new ContinueClickListener(this);
        } else {
            btn.setText(this.appContext.getResources().getString(R.string.btn_start));

            listener = new StartClickListener(this);
        }
        btn.setOnClickListener(listener);
        btn.bringToFront();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the views built afterwards use
        // it.
        setTheme(R.style.MainTheme);

        super.onCreate(savedInstanceState);
        // Turn night mode off and re-apply that to every live delegate
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        this.setContentView(R.layout.activity_main);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setOnApplyWindowInsetsListener(new DrawerInsetsListener(drawer));
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(new DrawerNavigationListener(this));
        // Base context kept for resource lookups in refreshActionButton and for the cache paths
        // built below.
        this.appContext = this.getBaseContext();
        // Reset on every creation, unlike the static flags tested next.
        loadCount = 0;

        if (MainActivity.firstRun) {
            MainActivity.verboseLogging = AppConfig.getInstance().verbose;
            // The external log folder and its permission request apply only when isDebuggable
            // returns 1; otherwise logging stays in the default internal folder.
            if (ElsarixUtils.isDebuggable(this) == 1) {
                // From API 29 the log folder is the app's external files directory plus "log",
                // which needs no storage permission. Older releases use "elsarix/log" under shared
                // external storage.
                MainActivity.logDir = LogUtils.appendAll(
                        LogUtils.newBuilder(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                this.getExternalFilesDir(null).getAbsolutePath()
                                : LogUtils.appendAll(
                                        new StringBuilder()
                                        .append(Environment.getExternalStorageDirectory().getAbsolutePath()),
                                        File.separator, "elsarix")
                        ),
                        File.separator, "log");

                // Without write permission the folder is neither checked nor created here; that
                // waits for onRequestPermissionsResult with request code 101.
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                    // Rejects a null or empty permission name before any request is made.
                    for (int index = 0; index < permissions.length; index++) {
                        if (TextUtils.isEmpty(permissions[index])) {
                            throw new IllegalArgumentException(LogUtils.appendAll(LogUtils.newBuilder("Permission request for permissions "),
                                    Arrays.toString(permissions), " must not contain null or empty values"));
                        }
                    }
                    // Activity.requestPermissions exists from API 23; older releases instead post
                    // a PermissionResultDispatcher on the main looper, carrying the same
                    // permissions, this activity and code 101.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissions, 101);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new PermissionResultDispatcher(permissions, this, 101));
                    }
                } else if (!new File(MainActivity.logDir).exists()) {
                    // With permission already held but the folder missing, logging falls back to
                    // the internal folder rather than creating the external one.
                    System.out.println(LogUtils.newBuilder("Using default elsarix's Log folder. It does not exist in: ").append(MainActivity.logDir).toString());
                    MainActivity.logDir = "/data/data/ir.elsarix/";
                }
            }
            // The logger is created now with whatever folder is set; when a permission request is
            // pending, onRequestPermissionsResult creates it again once the folder is settled.
            new LoggerProvider(ElsarixUtils.isDebuggable(this),
                    Level.ALL,
                    MainActivity.logDir, 1000000,
                    2, "jclient.log");

            MainActivity.cacheDir = this.appContext.getCacheDir().getAbsolutePath();

            // Builds <cache dir>/recent_files and creates it if missing; the result of
            // ensureDirectory is not checked here.
            MainActivity.recentFilesPath = LogUtils.appendAll(new StringBuilder().append(this.appContext.getCacheDir().getAbsolutePath()),
                    File.separator , "recent_files");

            ensureDirectory(MainActivity.recentFilesPath);

            // The splash runs only on the first creation in the process, and the main views stay
            // invisible until its animation ends.
            if (splashShowing) {
                findViewById(R.id.splash_layout).setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash);

                findViewById(R.id.splash_image).startAnimation(anim);
                findViewById(R.id.btn_main_action).setVisibility(View.INVISIBLE);
                findViewById(R.id.main_title).setVisibility(View.INVISIBLE);
                findViewById(R.id.toolbar_main).setVisibility(View.INVISIBLE);
                findViewById(R.id.main_image).setVisibility(View.INVISIBLE);
                // onAnimationEnd restores the views hidden above and clears splashShowing;
                // onAnimationStart only prints a timestamp.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        System.out.println(LogUtils.newBuilder("Start Animation loading...").append(new Date().getTime()).toString());
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.splash_layout).setVisibility(View.INVISIBLE);
                        findViewById(R.id.main_title).setVisibility(View.VISIBLE);
                        findViewById(R.id.toolbar_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.main_image).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_main_action).setVisibility(View.VISIBLE);
                        MainActivity.splashShowing = false;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
            MainActivity.firstRun = false;
        }

        // A null database means no load has finished in this process, so the work runs on a new
        // thread and DataLoadTask updates the UI through LoadCompleteRunnable; otherwise the
        // loaded data is reused and the button is refreshed at once.
        if (MainActivity.database == null) {
            new Thread(new DataLoadTask()).start();
        } else {
            this.loadUser();
            this.refreshActionButton();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101, the log-folder request made in onCreate, is handled here.
        if (101 == requestCode) {
            // Granted or denied, the same steps follow: try to create logDir, fall back to the
            // internal folder if that fails, then rebuild the logger. An empty result array, as
            // for a cancelled request, takes the denied path, which only adds a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (!ensureDirectory(MainActivity.logDir)) {
                    MainActivity.logDir = "/data/data/ir.elsarix/";
                }
            } else {
                // Permission denied
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                if (!ensureDirectory(MainActivity.logDir)) {
                    MainActivity.logDir = "/data/data/ir.elsarix/";
                }
            }
            new LoggerProvider(ElsarixUtils.isDebuggable(this),
                    Level.ALL,
                    MainActivity.logDir, 1000000,
                    2, "jclient.log");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        View view;
        // requireViewById exists from API 28 and throws by itself when the id is missing; older
        // releases look the view up and throw the same kind of exception by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view = requireViewById(R.id.nav_host_fragment);
        } else {
            view = findViewById(R.id.nav_host_fragment);
            if (view == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        if (NavigationHelper.findController(view) != null) {
            throw null;
        }
        // Reached when no navigation controller is found for the nav host view.
        throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);
    }

    /**
     * Reads the user's email from the first entry returned by queryWaContact(0) and marks the user
     * registered when it is non-empty. registered is only ever set to true here, never back to
     * false, so a later empty result leaves an earlier registration in place.
     */
    public final void loadUser() {
        MainActivity.userEmail = MainActivity.database.queryWaContact(0).first;
        if (MainActivity.userEmail != null && !MainActivity.userEmail.isEmpty()) {
            MainActivity.registered = true;
        }
        if (!MainActivity.registered) {
            LoggerProvider.getLogger("jclient.log").warning("User has not been registered yet.");
        }
    }

    @Override
    public void onBackPressed() {
        // The task moves to the background instead of the activity finishing, so the activity is
        // kept.
        this.moveTaskToBack(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled here; repeats while the key is held fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the folder already exists or was created along with any missing parents,
     * and false when mkdirs fails or throws. A path that already exists as a file also counts as
     * success.
     */
    public final boolean ensureDirectory(String folder) {
        // check if folder exists
        File dir = new File(folder);
        if (!dir.exists() && !dir.isDirectory()) {
            try {
                if (!dir.mkdirs()) {
                    System.err.println("Cannot create directory: " + folder);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println(LogUtils.newBuilder("Exception: ").append(e.toString()).toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Supervises the background connection. Every 5 seconds, once registered, it starts a worker
     * through addNewTask when the queue is empty. Otherwise it takes the head item, puts a running
     * LoopWorker back, and replaces a stopped one with a new call whose retry count is one higher.
     * Runs until stopRequested is true.
     */
    public class TaskLoopThread extends Thread {

        @Override
        public void run() {
            while (!stopRequested) {
                if (registered) {
                    LoggerProvider.getLogger("jclient.log").fine("User already registered. Checking tasks...");
                    // This test reads the static taskQueue, while the branch below works on
                    // taskHolder.queue, which was built from it.
                    if (taskQueue.isEmpty()) {
                        LoggerProvider.getLogger("jclient.log").fine("Task's queue is empty. Create new one...");
                        try {
                            addNewTask(MainActivity.this, "ElsarixLoop", 0);
                        } catch (Exception ex) {
                            LoggerProvider.getLogger("jclient.log").severe(ex.toString());
                            ex.printStackTrace();
                        }
                    } else {
                        // Taking the head and re-adding it at the tail rotates the queue, so each
                        // pass inspects one item.
                        Object oTask = taskHolder.queue.remove();
                        if (oTask instanceof LoopWorker) {
                            LoopWorker task = (LoopWorker) oTask;
                            LoggerProvider.getLogger("jclient.log").fine("currentTask with name: " + task.name + "is gotten and status of Alive is: " + task.isRunning());
                            if (task.isRunning()) {
                                taskAlive = true;
                                taskHolder.queue.add(oTask);
                                LoggerProvider.getLogger("jclient.log").fine("currentTask with name: " + task.name + " is alive and is pushed again.");
                            } else {
                                try {
                                    LoggerProvider.getLogger("jclient.log").fine("currentTask with name: " + task.name + "is not Alive");
                                    taskAlive = false;
                                    // The stopped worker is not put back; only the new worker from
                                    // addNewTask, if the connection succeeds, enters the queue.
                                    addNewTask(MainActivity.this, "ElsarixLoop", task.retryCount + 1);
                                } catch (Exception ex) {
                                    LoggerProvider.getLogger("jclient.log").severe(ex.toString());
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // Items that are not a LoopWorker are re-queued untouched.
                            taskHolder.queue.add(oTask);
                        }

                    }
                }

                try {
                    LoggerProvider.getLogger("jclient.log").fine("Delay in while ... connectionStatus: " + MainActivity.connectionStatus);
                    // An interrupt during the sleep is logged and the loop carries on; only
                    // stopRequested ends it.
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException ex) {
                    LoggerProvider.getLogger("jclient.log").severe(ex.toString());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads what the screen needs off the UI thread, in order: the movie list, the settings row
     * and the phoneme table. It then publishes database, reads the user, may start TaskLoopThread
     * and finally posts LoadCompleteRunnable to the UI thread. Each part is skipped when its
     * static is already filled, so a repeated run only redoes what is missing.
     */
    public class DataLoadTask implements Runnable {
        @Override
        public void run() {
            MainActivity.viewModel = new ViewModelProvider(MainActivity.this).get(MainViewModel.class);

            LoggerProvider.getLogger("jclient.log").info(LogUtils.newBuilder("Start Database loading...").append(new Date().getTime()).toString());

            // Movies are read once per process from the in-memory connection, each basic row
            // joined to its cover image and sorted by title, and then each movie gets its genre
            // text from the repository database.
            if (MovieRepository.movies == null) {
                ArrayList<MovieCover> movieList = new ArrayList<>();
                MovieRepository.movies = movieList;
                DatabaseManager movieDb = MovieRepository.database;
                movieList.addAll(movieDb.queryMovies("SELECT B.*, C.binary AS binary FROM basic AS B, cover AS C WHERE B.movie_id=C.movie_id ORDER BY B.title ASC",
                        movieDb.memoryConnection, movieDb.memoryStatement));
                for (MovieCover cover : MovieRepository.movies) {
                    cover.genres = MovieRepository.database.getGenresString(cover.info.movieId);
                }
            }
            List<MovieCover> movies = MovieRepository.movies;

            if (settings == null) {
                DatabaseManager db = MovieRepository.database;
                // When the settings table is empty, a default row is inserted first so that the
                // query below has a row to read.
                if (db.queryFirstInt("SELECT COUNT(*) FROM settings;", db.localConnection, db.localStatement) == 0) {
                    DatabaseManager settingsDb = MovieRepository.database;
                    // The default row points at the first movie in the title-sorted list; an empty
                    // list makes get(0) throw, which ends this thread before database is
                    // published.
                    int movieId = movies.get(0).info.movieId;
                    // The 13 values fill the 13 format placeholders in column order, and
                    // create_time is computed by SQLite itself. For example, values[1] fills
                    // movie_id_movies, values[2] and values[3] put -3 into movie_id_fav and
                    // movie_id_edu, the four ALL strings fill the position columns, level, lesson
                    // and lesson_start get -1, and word_num and modify_time get 0.
                    Object[] values = new Object[13];
                    values[0] = -5263442;
                    values[1] = movieId;
                    values[3] = values[2] = -3;
                    values[4] = "ALL";
                    values[5] = "ALL";
                    values[6] = "ALL";
                    values[7] = "ALL";
                    Integer unset = -1;
                    values[8] = unset;
                    values[9] = unset;
                    values[10] = unset;
                    values[11] = 0;
                    values[12] = 0L;
                    // julianday('now') minus 2440587.5, the Julian day of the Unix epoch, times
                    // 86400000 turns the current time into Unix milliseconds; for example,
                    // julianday 2440588.5 gives 1 × 86400000 = 86400000, one day after the epoch.
                    if (settingsDb.executeUpdate(String.format(Locale.US,
                            "INSERT OR REPLACE INTO settings (theme, movie_id_movies, movie_id_fav, movie_id_edu, movies_pos, popular_pos, common_pos, favorite_pos, level, lesson, lesson_start, word_num, modify_time, create_time) VALUES (%d, %d, %d, %d, '%s', '%s', '%s', '%s', %d, %d, %d, %d, %d, CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER));",
                            values), settingsDb.localConnection, settingsDb.localStatement) != 0) {
                        // The load goes on with the default settings, which are then not stored.
                        LoggerProvider.getLogger("jclient.log").severe("ret != 0 in calling addSettings from MainActivity");
                    }
                } else {
                    LoggerProvider.getLogger("jclient.log").info("There is a setting. No need to add new setting. (Calling getCountSettings from MainActivity)");
                }
                DatabaseManager settingsDb = MovieRepository.database;
                // Reads the newest row by create_time, which on a first run is the default just
                // inserted.
                settings = settingsDb.querySettings(String.format(Locale.US, "SELECT * FROM settings ORDER BY create_time DESC LIMIT 1;"),
                        settingsDb.localConnection, settingsDb.localStatement);

                // A stored theme of -1 is replaced in memory by the default_theme color resource;
                // the database row keeps -1.
                if (settings.theme == -1) {
                    LoggerProvider.getLogger("jclient.log").info("There is no defined theme in Db");
                    settings.theme = getResources().getColor(R.color.default_theme);
                }
            }

            if (phonemeTable == null) {
                // ARPAbet symbols with their transcriptions; the flag marks vowels
                ArrayList<Phoneme> list = new ArrayList<>();
                // Each stress-numbered form, such as AA0, AA1 and AA2, carries the same three
                // transcriptions as the first entry of its base symbol.
                list.add(new Phoneme("AA", "ɑ", "ɑ:", "ɑ", true));
                list.add(new Phoneme("AA0", "ɑ", "ɑ:", "ɑ", true));
                list.add(new Phoneme("AA1", "ɑ", "ɑ:", "ɑ", true));
                list.add(new Phoneme("AA2", "ɑ", "ɑ:", "ɑ", true));
                list.add(new Phoneme("AE", "æ", "æ", "æ", true));
                list.add(new Phoneme("AE0", "æ", "æ", "æ", true));
                list.add(new Phoneme("AE1", "æ", "æ", "æ", true));
                list.add(new Phoneme("AE2", "æ", "æ", "æ", true));
                list.add(new Phoneme("AH", "ʌ", "ʌ", "ʌ", true));
                list.add(new Phoneme("AH0", "ʌ", "ʌ", "ʌ", true));
                list.add(new Phoneme("AH1", "ʌ", "ʌ", "ʌ", true));
                list.add(new Phoneme("AH2", "ʌ", "ʌ", "ʌ", true));
                list.add(new Phoneme("AO", "ɔ", "ɔ:", "ɔ", true));
                list.add(new Phoneme("AO0", "ɔ", "ɔ:", "ɔ", true));
                list.add(new Phoneme("AO1", "ɔ", "ɔ:", "ɔ", true));
                list.add(new Phoneme("AO2", "ɔ", "ɔ:", "ɔ", true));
                list.add(new Phoneme("AW", "aʊ", "aʊ", "aʊ", true));
                list.add(new Phoneme("AW0", "aʊ", "aʊ", "aʊ", true));
                list.add(new Phoneme("AW1", "aʊ", "aʊ", "aʊ", true));
                list.add(new Phoneme("AW2", "aʊ", "aʊ", "aʊ", true));
                list.add(new Phoneme("AX", "ə", "ə", "ə", true));
                list.add(new Phoneme("AXR", "ər", "ər", "ɚ", true));
                list.add(new Phoneme("AXR0", "ər", "ər", "ɚ", true));
                list.add(new Phoneme("AXR1", "ər", "ər", "ɚ", true));
                list.add(new Phoneme("AXR2", "ər", "ər", "ɚ", true));
                list.add(new Phoneme("AX0", "ə", "ə", "ə", true));
                list.add(new Phoneme("AX1", "ə", "ə", "ə", true));
                list.add(new Phoneme("AX2", "ə", "ə", "ə", true));
                list.add(new Phoneme("ER", "ɚ", "ər", "ər", true));
                list.add(new Phoneme("ER0", "ɚ", "ər", "ər", true));
                list.add(new Phoneme("ER1", "ɚ", "ər", "ər", true));
                list.add(new Phoneme("ER2", "ɚ", "ər", "ər", true));
                list.add(new Phoneme("AY", "aɪ", "aɪ", "aɪ", true));
                list.add(new Phoneme("AY0", "aɪ", "aɪ", "aɪ", true));
                list.add(new Phoneme("AY1", "aɪ", "aɪ", "aɪ", true));
                list.add(new Phoneme("AY2", "aɪ", "aɪ", "aɪ", true));
                list.add(new Phoneme("EH", "e", "e", "ɛ", true));
                list.add(new Phoneme("EH0", "e", "e", "ɛ", true));
                list.add(new Phoneme("EH1", "e", "e", "ɛ", true));
                list.add(new Phoneme("EH2", "e", "e", "ɛ", true));
                list.add(new Phoneme("ER", "ɜr", "ɜ:", "ɝ", true));
                list.add(new Phoneme("EY", "e", "eɪ", "eɪ", true));
                list.add(new Phoneme("EY0", "e", "eɪ", "eɪ", true));
                list.add(new Phoneme("EY1", "e", "eɪ", "eɪ", true));
                list.add(new Phoneme("EY2", "e", "eɪ", "eɪ", true));
                list.add(new Phoneme("IH", "ɪ", "ɪ", "ɪ", true));
                list.add(new Phoneme("IH0", "ɪ", "ɪ", "ɪ", true));
                list.add(new Phoneme("IH1", "ɪ", "ɪ", "ɪ", true));
                list.add(new Phoneme("IH2", "ɪ", "ɪ", "ɪ", true));
                list.add(new Phoneme("IX", "ɨ", "ɨ", "ɨ", true));
                list.add(new Phoneme("IY", "i", "i:", "i:", true));
                list.add(new Phoneme("IY0", "i", "i:", "i:", true));
                list.add(new Phoneme("IY1", "i", "i:", "i:", true));
                list.add(new Phoneme("IY2", "i", "i:", "i:", true));
                list.add(new Phoneme("OW", "o", "əʊ", "oʊ", true));
                list.add(new Phoneme("OW0", "o", "əʊ", "oʊ", true));
                list.add(new Phoneme("OW1", "o", "əʊ", "oʊ", true));
                list.add(new Phoneme("OW2", "o", "əʊ", "oʊ", true));
                list.add(new Phoneme("OY", "ɔɪ", "ɔɪ", "ɔɪ", true));
                list.add(new Phoneme("OY0", "ɔɪ", "ɔɪ", "ɔɪ", true));
                list.add(new Phoneme("OY1", "ɔɪ", "ɔɪ", "ɔɪ", true));
                list.add(new Phoneme("OY2", "ɔɪ", "ɔɪ", "ɔɪ", true));
                list.add(new Phoneme("UH", "ʊ", "ʊ", "ʊ", true));
                list.add(new Phoneme("UH0", "ʊ", "ʊ", "ʊ", true));
                list.add(new Phoneme("UH1", "ʊ", "ʊ", "ʊ", true));
                list.add(new Phoneme("UH2", "ʊ", "ʊ", "ʊ", true));
                list.add(new Phoneme("UW", "u", "u:", "u", true));
                list.add(new Phoneme("UW0", "u", "u:", "u", true));
                list.add(new Phoneme("UW1", "u", "u:", "u", true));
                list.add(new Phoneme("UW2", "u", "u:", "u", true));
                list.add(new Phoneme("UX", "ʉ", "ʉ", "ʉ", true));
                // Every entry from here on has false for the vowel flag.
                list.add(new Phoneme("B", "b", "b", "b", false));
                list.add(new Phoneme("CH", "tʃ", "tʃ", "tʃ", false));
                list.add(new Phoneme("D", "d", "d", "d", false));
                list.add(new Phoneme("DH", "ð", "ð", "ð", false));
                list.add(new Phoneme("DX", "ɾ", "ɾ", "ɾ", false));
                list.add(new Phoneme("EL", "l", "l", "l̩", false));
                list.add(new Phoneme("EM", "m", "m", "m̩", false));
                list.add(new Phoneme("EN", "n", "n", "n̩", false));
                list.add(new Phoneme("F", "f", "f", "f", false));
                list.add(new Phoneme("G", "g", "g", "\u0261", false));
                list.add(new Phoneme("HH", "h", "h", "h", false));
                list.add(new Phoneme("JH", "dʒ", "dʒ", "dʒ", false));
                list.add(new Phoneme("K", "k", "k", "k", false));
                list.add(new Phoneme("L", "l", "l", "l", false));
                list.add(new Phoneme("M", "m", "m", "m", false));
                list.add(new Phoneme("N", "n", "n", "n", false));
                list.add(new Phoneme("NG", "ŋ", "ŋ", "ŋ", false));
                list.add(new Phoneme("NX", "n", "n", "ɾ̃", false));
                list.add(new Phoneme("P", "p", "p", "p", false));
                list.add(new Phoneme("Q", "ʔ", "ʔ", "ʔ", false));
                list.add(new Phoneme("R", "r", "r", "ɹ", false));
                list.add(new Phoneme("S", "s", "s", "s", false));
                list.add(new Phoneme("SH", "ʃ", "ʃ", "ʃ", false));
                list.add(new Phoneme("T", "t", "t", "t", false));
                list.add(new Phoneme("TH", "θ", "θ", "θ", false));
                list.add(new Phoneme("V", "v", "v", "v", false));
                list.add(new Phoneme("W", "w", "w", "w", false));
                list.add(new Phoneme("WH", "ʍ", "ʍ", "ʍ", false));
                list.add(new Phoneme("Y", "j", "j", "j", false));
                list.add(new Phoneme("Z", "z", "z", "z", false));
                list.add(new Phoneme("ZH", "ʒ", "ʒ", "ʒ", false));
                // Assigned only after the list is complete, so a non-null phonemeTable always
                // holds the full table.
                phonemeTable = list;
            }

            // Cleared before the loop thread may start, so TaskLoopThread runs until something
            // sets it to true.
            stopRequested = false;

            // Published last: onCreate takes a non-null database as a finished load.
            MainActivity.database = MovieRepository.database;
            // loadUser reads through database, so it must follow the assignment above.
            loadUser();

            // The supervisor thread starts only when no connection has been made yet in this
            // process; connected is set only by a successful addNewTask.
            if (!connected) {
                TaskLoopThread taskLoop = new TaskLoopThread();
                taskLoop.start();
            }

            // UI work after the load is handed to LoadCompleteRunnable on the UI thread, since
            // Android views may only be touched from that thread.
            runOnUiThread(new LoadCompleteRunnable(MainActivity.this));
        }
    }
}
