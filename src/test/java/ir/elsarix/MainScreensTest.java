/*
 * Drives the main screen and the small screens reached from it, then checks which activity each
 * action starts through the next helper. The next helper turns the latest started intent into a
 * class. The tests share static app state such as the settings, loadCount and the load itself, so
 * tearDown resets it after each one. Some tests also reset before starting, so the app begins
 * unloaded. Tests that open another screen call startMain first, because a screen opened before
 * loading sends the user to main instead.
 */
package ir.elsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import unnamed.NavigationItemListener;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    /**
     * Returns the class of the next activity the given one started, or null when it started none.
     * Tests call it once for each start they expect and expect null when nothing more was started.
     */
    private static Class<?> next(Activity activity) throws ClassNotFoundException {
        Intent intent = AppTestSupport.nextStarted(activity);
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void freshInstallShowsSplashThenStart() throws Exception {
        // Resets first so MainActivity starts as on a fresh install; only create has run at the
        // first checks, so the splash is still showing and the action button is hidden.
        AppTestSupport.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        Button action = main.findViewById(R.id.btn_main_action);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.INVISIBLE, action.getVisibility());
        // awaitLoad waits for the loading that the later lifecycle steps begin; the main looper
        // then advances three simulated seconds before the splash is expected to be gone.
        AppTestSupport.awaitLoad(controller.start().resume().visible().get());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(main.getString(R.string.btn_start), action.getText().toString());
        action.performClick();
        // With no saved level the button reads start and opens the level picker.
        assertEquals(LevelsActivity.class, next(main));
    }

    @Test
    public void savedLevelOffersContinue() throws Exception {
        AppTestSupport.startMain();
        // Raising the saved level on the shared settings before starting main again turns the
        // button into continue, which leads to the announcement screen instead.
        MainActivity.settings.level = 2;
        MainActivity again = AppTestSupport.start(MainActivity.class, null);
        Button action = again.findViewById(R.id.btn_main_action);
        assertEquals(again.getString(R.string.btn_continue), action.getText().toString());
        action.performClick();
        assertEquals(AnnouncementActivity.class, next(again));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        Class<?>[] screens = {AppInfoActivity.class, AllWordsActivity.class, PopularWordsActivity.class,
                FavoriteActivity.class, ProfileActivity.class};
        // The drawer is expected to hold exactly one child per screen, in the same order, so index
        // i clicks the entry for screens[i].
        assertEquals(screens.length, nav.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            nav.getChildAt(i).performClick();
            assertEquals(screens[i], next(main));
        }
        // An item whose id matches no entry is still reported as handled (true) but starts
        // nothing, hence the null from next.
        assertTrue(new NavigationItemListener(nav).onMenuItemSelected(nav.menu, nav.getMenu().add(0, 1, 0, "x")));
        assertNull(next(main));
    }

    @Test
    public void backMovesTheTaskBack() {
        MainActivity main = AppTestSupport.startMain();
        // Back moves the task behind others instead of finishing main.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void screenBeforeLoadGoesToMain() throws Exception {
        // Without a load, opening the info screen sends the user to main and never inflates its
        // own layout, so its exit button is absent.
        AppTestSupport.reset();
        AppInfoActivity info = AppTestSupport.start(AppInfoActivity.class, null);
        assertEquals(MainActivity.class, next(info));
        assertNull(info.findViewById(R.id.btn_info_exit));
    }

    @Test
    public void welcomeScreen() throws Exception {
        AppTestSupport.startMain();
        AnnouncementActivity welcome = AppTestSupport.start(AnnouncementActivity.class, null);
        // loadCount is shared static state; after startMain and opening this screen it is expected
        // to be 9, and other tests set it directly to steer back navigation.
        assertEquals(9, MainActivity.loadCount);
        ImageView image = welcome.findViewById(R.id.img_welcome);
        assertEquals(welcome.getDrawable(R.drawable.welcome_image).getConstantState(), image.getBackground().getConstantState());
        // A copied configuration set to landscape is passed straight to onConfigurationChanged,
        // which swaps the background to the second drawable; comparing constant states checks the
        // drawable source, not the instance.
        Configuration landscape = new Configuration(welcome.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        welcome.onConfigurationChanged(landscape);
        assertEquals(welcome.getDrawable(R.drawable.welcome_image2).getConstantState(), image.getBackground().getConstantState());
        welcome.findViewById(R.id.btn_start_welcome).performClick();
        assertEquals(LessonsActivity.class, next(welcome));
        welcome.findViewById(R.id.btn_settings_welcome).performClick();
        assertEquals(LevelsActivity.class, next(welcome));
        // Back and the toolbar up button both lead to lessons, the same target as the start
        // button.
        welcome.onBackPressed();
        assertEquals(LessonsActivity.class, next(welcome));
        AppTestSupport.clickUp(welcome.findViewById(R.id.toolbar));
        assertEquals(LessonsActivity.class, next(welcome));
    }

    @Test
    public void infoLicenseAndHelpScreens() throws Exception {
        AppTestSupport.startMain();
        AppInfoActivity info = AppTestSupport.start(AppInfoActivity.class, null);
        info.findViewById(R.id.btn_info_exit).performClick();
        // The exit button finishes the info screen rather than starting another one.
        assertTrue(info.isFinishing());

        LicenseActivity license = AppTestSupport.start(LicenseActivity.class, null);
        // Builds the expected text by reading the raw license resource line by line and adding a
        // newline after every line, the last included, so the view must hold exactly that form.
        StringBuilder text = new StringBuilder();
        Scanner scanner = new Scanner(license.getResources().openRawResource(R.raw.license));
        while (scanner.hasNextLine()) {
            text.append(scanner.nextLine()).append("\n");
        }
        assertEquals(text.toString(), ((TextView) license.findViewById(R.id.textView)).getText().toString());
        assertEquals(license.getString(R.string.menu_help), ((TextView) license.findViewById(R.id.toolbar_title)).getText().toString());
        license.onBackPressed();
        assertEquals(MainActivity.class, next(license));

        ProHelpActivity help = AppTestSupport.start(ProHelpActivity.class, null);
        String sections = ((TextView) help.findViewById(R.id.section)).getText().toString();
        // The section view holds the protocol string followed directly by the sections string,
        // with no separator.
        assertEquals(help.getString(R.string.applicationProtocol) + help.getString(R.string.authorSections), sections);
        ViewGroup content = help.findViewById(R.id.HelpContent);
        // The table is taken as the last child of the help content, and it is expected to have 39
        // rows.
        TableLayout table = (TableLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(39, table.getChildCount());
        help.onBackPressed();
        assertEquals(MainActivity.class, next(help));
    }
}
