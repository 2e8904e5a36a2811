/*
 * Test helpers that drive screens through Robolectric. startMain clears the statics, builds
 * MainActivity, and spins the main looper until the background load fills the action button. The
 * other helpers replay intents that a screen asked for, pop those intents, and tap the toolbar
 * arrow. The last awaited MainActivity is kept so that the next reset can stop its task loop.
 */
package ir.elsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;

import unnamed.MovieRepository;

/**
 * Starts the app as its host does. Robolectric makes a new Application, files folder and so a
 * fresh install for each test, but MainActivity keeps its state in static fields: reset() clears
 * them, and startMain() begins with reset().
 */
public final class AppTestSupport {
    /**
     * Only one screen is held: awaiting another one replaces it, and reset() then stops only the
     * newer one.
     */
    private static MainActivity main;

    private AppTestSupport() {
    }

    /**
     * Stops the last main screen's task loop and clears the static state of a previous start.
     */
    public static void reset() {
        if (main != null) {
            main.stopRequested = true;
            main = null;
        }
        MainActivity.database = null;
        MainActivity.settings = null;
        MainActivity.userEmail = null;
        MainActivity.phonemeTable = null;
        MainActivity.splashShowing = true;
        // The task queue is a static that outlives the activity, so it is emptied in place.
        MainActivity.taskQueue.clear();
        MainActivity.connected = false;
        MainActivity.registered = false;
        MainActivity.taskAlive = false;
        MainActivity.firstRun = true;
        MainActivity.loadCount = 0;
        MainActivity.connectionStatus = 0;
        // Cleared too, so the next start does not see the previous test's movie list.
        MovieRepository.movies = null;
    }

    /**
     * reset(), then launches MainActivity (create, start, resume, visible) and awaits its load.
     */
    public static MainActivity startMain() {
        reset();
        return awaitLoad(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Waits until the main screen's DataLoadTask has loaded the data and the action button shows
     * its label.
     */
    public static MainActivity awaitLoad(MainActivity activity) {
        // Recorded before the wait, so a load that times out can still be stopped by reset().
        main = activity;
        Button action = main.findViewById(R.id.btn_main_action);
        // A 30-second wall-clock limit. The load runs off the main thread, so the loop both idles
        // the looper and sleeps.
        long end = System.currentTimeMillis() + 30000;
        // An empty label means the load has not posted its result yet.
        while (action.getText().length() == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The main screen's data load did not finish");
            }
            // Runs what the load posted to the main thread, including the label update.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Drops what the start itself asked for (the storage permission request).
        while (nextStarted(main) != null) {
            // getNextStartedActivity removes the intent it returns, so this loop drains them all;
            // later checks then see only the intents the test itself causes.
            continue;
        }
        return main;
    }

    /**
     * Launches a screen with the given intent (or its plain one) once the app is started.
     */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Taps the toolbar's navigation (up) arrow.
     */
    public static void clickUp(Toolbar toolbar) {
        // Every ImageButton child is clicked, not only the first one found.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * The screen that the given activity (or any context) asked to start last, or null.
     */
    public static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, and null means none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
