/*
 * Starts main through the same helper the tests use and prints its toolbar title, heading, action
 * button text and the text of each drawer entry; it asserts nothing.
 */
package ir.elsarix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host runs it and prints what the main screen shows (README's start
 * command; not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void printMainScreen() {
        MainActivity main = AppTestSupport.startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        System.out.println("Title: " + toolbar.getTitle());
        System.out.println("Text: " + ((TextView) main.findViewById(R.id.main_title)).getText());
        System.out.println("Action button: " + ((Button) main.findViewById(R.id.btn_main_action)).getText());
        ViewGroup drawer = main.findViewById(R.id.nav_view);
        // Every drawer child is cast to TextView, so an entry of another type would throw here.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View entry = drawer.getChildAt(i);
            System.out.println("Drawer entry: " + ((TextView) entry).getText());
        }
    }
}
