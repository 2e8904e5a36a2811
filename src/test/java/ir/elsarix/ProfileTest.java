/*
 * Checks the profile screen when unregistered and when registered, and checks the logout flow, by
 * reading the screen's label, input field, buttons and progress bar directly. It uses
 * LoginFlowTest's JID, PHONE and SESSION constants and its signIn, toast, dialog and waitFor
 * helpers. tearDown resets app state, logs the Elsarix session out and deletes the session file,
 * so a signed-in test leaves nothing for the next.
 */
package ir.elsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import ir.hiybaj.Elsarix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.LogoutResultRunnable;
import unnamed.LoopWorker;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
        new Elsarix().logout();
        new File(LoginFlowTest.SESSION).delete();
    }

    /**
     * The account label shows the stored phone line and, once saved, the email on the line below
     * it.
     */
    private static String label(ProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.account_label)).getText().toString();
    }

    @Test
    public void unregisteredProfileOffersSignIn() {
        AppTestSupport.startMain();
        ProfileActivity profile = AppTestSupport.start(ProfileActivity.class, null);
        assertEquals(profile.getString(R.string.undefined), label(profile));
        assertFalse(profile.inputField.isEnabled());
        assertFalse(profile.saveButton.isEnabled());
        // When unregistered, the logout button is relabelled login, and clicking it starts the
        // login screen.
        assertEquals(profile.getString(R.string.login), profile.logoutButton.getText().toString());
        profile.logoutButton.performClick();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void registeredProfileSavesTheEmail() {
        // Registered by hand without a session: the task loop would drop such an account.
        AppTestSupport.startMain().stopRequested = true;
        MainActivity.database.insertWaContact(LoginFlowTest.JID);
        // registered is set by hand after inserting the contact; the label is then the stored
        // phone followed by a newline, with nothing after it until an email is saved.
        MainActivity.registered = true;
        ProfileActivity profile = AppTestSupport.start(ProfileActivity.class, null);
        assertEquals("+98" + LoginFlowTest.PHONE + "\n", label(profile));
        assertEquals(profile.getString(R.string.logout), profile.logoutButton.getText().toString());
        // Save stays disabled until the input is changed.
        assertFalse(profile.saveButton.isEnabled());

        profile.inputField.setText("sara@mail.example");
        assertTrue(profile.saveButton.isEnabled());
        // Saving writes the email as the second field of the first contact row, appends it to the
        // label, disables save again and shows a toast.
        profile.saveButton.performClick();
        assertEquals("+98" + LoginFlowTest.PHONE + "\nsara@mail.example", label(profile));
        assertEquals("sara@mail.example", MainActivity.database.queryWaContact(0).second);
        assertFalse(profile.saveButton.isEnabled());
        assertEquals(profile.getString(R.string.profile_saved), LoginFlowTest.toastText());

        // A blank input is rejected as soon as it is typed: a toast appears and save stays off,
        // while the field stays editable.
        profile.inputField.setText(" ");
        assertEquals(profile.getString(R.string.emptyInput), LoginFlowTest.toastText());
        assertFalse(profile.saveButton.isEnabled());
        assertTrue(profile.inputField.isEnabled());

        AppTestSupport.clickUp(profile.findViewById(R.id.toolbarProfile));
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionAndRemovesTheAccount() throws Exception {
        AppTestSupport.startMain();
        LoginFlowTest.signIn();
        // The worker is taken from the head of the task queue before logout so the test can wait
        // for it to stop later.
        LoopWorker worker = (LoopWorker) MainActivity.taskQueue.peek();
        // As the task loop sets it once it has found the worker alive.
        MainActivity.taskAlive = true;
        ProfileActivity profile = AppTestSupport.start(ProfileActivity.class, null);
        // Logout shows the progress bar until the result dialog appears; by then registration, the
        // contact's first field and the session file have all been cleared.
        profile.logoutButton.performClick();
        assertEquals(View.VISIBLE, profile.progressBar.getVisibility());
        LoginFlowTest.waitFor(() -> LoginFlowTest.latestDialog().isShowing());
        assertEquals(profile.getString(R.string.dialog_log_out_done), LoginFlowTest.message(LoginFlowTest.latestDialog()));
        assertEquals(View.INVISIBLE, profile.progressBar.getVisibility());
        assertFalse(MainActivity.registered);
        assertEquals("", MainActivity.database.queryWaContact(0).first);
        assertFalse(new File(LoginFlowTest.SESSION).exists());
        // The worker can still be running when the dialog shows, so the test polls until it stops.
        LoginFlowTest.waitFor(() -> !worker.isRunning());

        // The screen goes back to its unregistered state only after the dialog is confirmed.
        LoginFlowTest.clickOk();
        assertEquals(profile.getString(R.string.undefined), label(profile));
        assertEquals(profile.getString(R.string.login), profile.logoutButton.getText().toString());
        assertFalse(profile.inputField.isEnabled());
    }

    @Test
    public void logoutResultCodes() {
        // As in the registered test, the loop is stopped before the account is registered by hand.
        AppTestSupport.startMain().stopRequested = true;
        MainActivity.database.insertWaContact(LoginFlowTest.JID);
        MainActivity.registered = true;
        ProfileActivity profile = AppTestSupport.start(ProfileActivity.class, null);
        profile.progressBar.setVisibility(View.VISIBLE);
        // Result codes are fed straight to LogoutResultRunnable: -5 shows the connection-problems
        // dialog and hides the progress bar, but keeps the account registered.
        new LogoutResultRunnable(profile.new LogoutTask(), -5).run();
        assertEquals(profile.getString(R.string.header_connection_probs), LoginFlowTest.message(LoginFlowTest.latestDialog()));
        assertEquals(View.INVISIBLE, profile.progressBar.getVisibility());
        assertTrue(MainActivity.registered);

        LoginFlowTest.latestDialog().dismiss();
        // -1 opens no new dialog, yet it still clears registration and the contact's first field.
        new LogoutResultRunnable(profile.new LogoutTask(), -1).run();
        assertFalse(LoginFlowTest.latestDialog().isShowing());
        assertFalse(MainActivity.registered);
        assertEquals("", MainActivity.database.queryWaContact(0).first);
    }
}
