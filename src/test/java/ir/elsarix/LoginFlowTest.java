/*
 * Robolectric tests that drive the sign-in screen from start to finish. They request a code for a
 * phone number, read the issued code back from the client's log, type it one digit per box, and
 * then check the screen, its dialogs and timer, and the static sign-in fields on MainActivity.
 * Requests and verification finish on other threads, so the helpers poll and pump the main looper
 * until the results posted to it have run. MainActivity state is static and shared between tests,
 * so each test starts the main screen first and tearDown clears that state afterwards.
 */
package ir.elsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ir.hiybaj.Elsarix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.LoginResultRunnable;
import unnamed.LoopWorker;
import unnamed.RegistrationVerifier;
import unnamed.ResendCountDownTimer;
import unnamed.ReturnInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * The number without its country code; JID and the log line matched in issuedCode both put 98
     * in front of it.
     */
    static final String PHONE = "9121234567";
    /**
     * The account id expected after sign-in, checked against userEmail and the first stored
     * contact.
     */
    static final String JID = "98" + PHONE + "@x.chat.example";
    /**
     * The client's session file, deleted after each test so a later test does not start already
     * registered.
     */
    static final String SESSION = "/data/data/ir.elsarix/session_client.bin";

    @After
    public void tearDown() {
        // Support state is reset first, then the client logs out, then its session file is
        // removed.
        AppTestSupport.reset();
        new Elsarix().logout();
        new File(SESSION).delete();
    }

    /**
     * Polls the condition for up to 15 seconds and throws an AssertionError on timeout; an
     * interrupted sleep is also turned into a failure.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Results from background threads are posted to the main looper and only run when the
            // test idles it, so without this step the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the background threads time to make progress between
                // polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The code the client issued for the number, read from its log as a person would. */
    static String issuedCode() throws Exception {
        // The whole log is read on every call, and the last matching line wins, so a code issued
        // later replaces an earlier one.
        List<String> lines = Files.readAllLines(new File(MainActivity.logDir + "chiyba.log").toPath());
        String code = null;
        for (String line : lines)
            if (line.contains("Verification code for +98" + PHONE))
                code = line.substring(line.lastIndexOf(": ") + 2);
        // Fails the test when no code was logged for the number.
        assertNotNull(code);
        return code;
    }

    static AlertDialog latestDialog() {
        // Returns null when no dialog has been shown yet; the cast assumes an AppCompat
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the latest dialog's button and lets the main thread handle the tap. */
    static void clickOk() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Assumes the toast's view is a ViewGroup whose first child is the TextView.
        return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    static void requestCode(LoginActivity login) {
        login.phoneInput.setText(PHONE);
        login.nameInput.setText("Sara");
        login.loginButton.performClick();
        // An enabled first code box marks the move into the code-entry state, which happens only
        // after the request finishes.
        waitFor(() -> login.codeInputs.get(0).isEnabled());
    }

    static void typeCode(LoginActivity login, String code) {
        // Puts one character in each box, so the code must not be longer than the list of boxes
        // (six here, indices 0 to 5).
        for (int i = 0; i < code.length(); i++)
            login.codeInputs.get(i).setText(code.substring(i, i + 1));
    }

    /** Signs in through the sign-in screen, as a new user does, and closes its dialog. */
    static void signIn() throws Exception {
        // Depends on AppTestSupport.startMain having run first, as every caller does.
        LoginActivity login = AppTestSupport.start(LoginActivity.class, null);
        requestCode(login);
        typeCode(login, issuedCode());
        // The registered flag is set only after verification succeeds; clickOk then closes the
        // success dialog.
        waitFor(() -> MainActivity.registered);
        clickOk();
    }

    @Test
    public void signInWithTheIssuedCode() throws Exception {
        AppTestSupport.startMain();
        LoginActivity login = AppTestSupport.start(LoginActivity.class, null);
        login.phoneInput.setText(PHONE);
        login.nameInput.setText("Sara");
        login.loginButton.performClick();
        // Checked right after the tap, before the background request can post its result.
        assertEquals(login.getString(R.string.login_status_requesting), login.statusText.getText().toString());
        assertEquals(View.VISIBLE, login.progressBar.getVisibility());
        assertFalse(login.loginButton.isEnabled());
        waitFor(() -> login.codeInputs.get(0).isEnabled());
        assertEquals(login.getString(R.string.login_status_enter_code), login.statusText.getText().toString());
        assertTrue(login.codeInputs.get(5).isEnabled());
        assertTrue(login.codeInputs.get(0).hasFocus());
        assertEquals(View.VISIBLE, login.timerView.getVisibility());
        // The resend timer starts at two minutes; idleFor moves the clock on ten seconds, so the
        // next check expects 01:50.
        assertEquals("02:00", login.timerView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("01:50", login.timerView.getText().toString());

        // A wrong code: the error dialog, and the inputs are cleared for a new try.
        String code = issuedCode();
        // Changes only the first digit: 123456 becomes 223456 and 734512 becomes 134512, so the
        // code is wrong by exactly one digit.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        login.codeInputs.get(0).setText(wrong.substring(0, 1));
        // Typing a digit moves focus to the next box.
        assertTrue(login.codeInputs.get(1).hasFocus());
        typeCode(login, wrong);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.login_error_wrong_code), message(latestDialog()));
        // The single codeInput field shows the try-again text, while the per-digit boxes are
        // emptied.
        assertEquals(login.getString(R.string.login_code_again), login.codeInput.getText().toString());
        for (EditText input : login.codeInputs)
            assertEquals("", input.getText().toString());
        assertTrue(login.codeInputs.get(0).hasFocus());
        assertFalse(MainActivity.registered);
        clickOk();

        typeCode(login, code);
        waitFor(() -> MainActivity.registered);
        assertEquals(JID, MainActivity.userEmail);
        assertEquals(JID, MainActivity.database.queryWaContact(0).first);
        assertEquals(1, MainActivity.connectionStatus);
        // Signing in queues one loop worker; a retryCount of 0 marks it as the first worker, not a
        // replacement.
        LoopWorker worker = (LoopWorker) MainActivity.taskQueue.peek();
        assertTrue(worker.isRunning());
        assertEquals(0, worker.retryCount);
        assertEquals(login.getString(R.string.login_registered), message(latestDialog()));
        clickOk();
        // After OK the profile screen is started and the sign-in screen finishes.
        assertEquals(ProfileActivity.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void afterSignInReturnsToTheVideoRow() {
        AppTestSupport.startMain();
        // Only the extras forwarded to the next screen are checked here: word "run", id 7, movie
        // 12 and list position 4.
        ReturnInfo examples = new ReturnInfo("run", 7L, 3, 12, "verb", 2, 7);
        examples.position = 4;
        LoginActivity login = AppTestSupport.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("EXTRA_RETURN", examples));
        // The OK click on this dialog is what sends the user back to the screen described by the
        // return extra.
        LoginActivity.showDialog(login, login, "done", true);
        clickOk();
        Intent next = AppTestSupport.nextStarted(login);
        assertEquals(ExamplesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("run", next.getStringExtra("WORD"));
        assertEquals(7L, next.getLongExtra("WORD_ID", 0));
        assertEquals(12, next.getIntExtra("MOVIE_ID", 0));
        assertEquals(4, next.getIntExtra("LAST_POSISION_IN_LIST", -1));

        // A return with an empty word and -1 ids leads to EducationActivity, and only the list
        // position is passed on.
        ReturnInfo education = new ReturnInfo("", -1L, 0, -1, "", -1, 5);
        education.position = 2;
        login = AppTestSupport.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("EXTRA_RETURN", education));
        // Pressing back also returns to the screen described by the extra, without any dialog.
        login.onBackPressed();
        next = AppTestSupport.nextStarted(login);
        assertEquals(EducationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("LAST_POSISION_IN_LIST", -1));
    }

    @Test
    public void requestResultCodes() {
        AppTestSupport.startMain();
        LoginActivity login = AppTestSupport.start(LoginActivity.class, null);
        // Codes and message ids are paired by index: -5 connection, -6 refused, -4 phone and -1
        // unknown.
        int[] codes = {-5, -6, -4, -1};
        int[] texts = {R.string.login_error_connection, R.string.login_error_refused, R.string.login_error_phone,
                R.string.login_error_unknown};
        for (int i = 0; i < codes.length; i++) {
            // Resets the screen before each code, so each round checks what that result alone
            // restores.
            login.showState(true, "", false, false, true, false, false);
            // Runs the result runnable directly on the test thread instead of posting it through
            // the handler.
            new LoginResultRunnable(login.new RequestTask(login.requestHandler, PHONE, "Sara", true, false), codes[i]).run();
            assertEquals(login.getString(texts[i]), message(latestDialog()));
            assertEquals(login.getString(texts[i]), login.statusText.getText().toString());
            assertTrue(login.loginButton.isEnabled());
            assertTrue(login.phoneInput.isEnabled());
            assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
            // Closes the dialog so the next round checks its own message.
            latestDialog().dismiss();
        }

        // -12 stops the resend timer.
        LoginActivity.RequestTask task = login.new RequestTask(login.requestHandler, PHONE, "Sara", true, false);
        // Emptied so that any "02:00" seen later can only come from the timer's first tick.
        login.timerView.setText("");
        // 120000 ms with 1000 ms ticks; the following idle runs the first tick, which shows 02:00.
        login.countDownTimer = new ResendCountDownTimer(task, 120000L, 1000L).start();
        shadowOf(Looper.getMainLooper()).idle();
        new LoginResultRunnable(task, -12).run();
        // Ten seconds later the text still reads 02:00, where a running timer would show 01:50,
        // which shows that -12 cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("02:00", login.timerView.getText().toString());

        // -9 (the client library failed) leaves the screen.
        new LoginResultRunnable(task, -9).run();
        assertEquals(ProfileActivity.class.getName(), AppTestSupport.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void verifyResultCodes() {
        AppTestSupport.startMain();
        LoginActivity login = AppTestSupport.start(LoginActivity.class, null);
        for (int code : new int[]{-9, -5, -6, -1}) {
            // Made visible first so the check below shows that the failure hides it again.
            login.progressBar.setVisibility(View.VISIBLE);
            new RegistrationVerifier(new LoginActivity.VerificationRequest(login, "98", PHONE), code).run();
            assertEquals(login.getString(R.string.login_error_verify), toastText());
            assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
            assertFalse(MainActivity.registered);
        }
        // A contact that cannot be stored leaves the user signed out.
        MainActivity.database.executeUpdate("DROP TABLE wa_contacts", MainActivity.database.localConnection,
                MainActivity.database.localStatement);
        new RegistrationVerifier(new LoginActivity.VerificationRequest(login, "98", PHONE), 0).run();
        assertEquals(login.getString(R.string.login_error_save_contact), message(latestDialog()));
        assertFalse(MainActivity.registered);
        assertTrue(MainActivity.taskQueue.isEmpty());
    }

    @Test
    public void clientThatCannotStartIsNoConnection() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // Gives the loop an account to start the client for.
        MainActivity.userEmail = JID;
        String logDir = MainActivity.logDir;
        // The client's log folder cannot be made under a plain file.
        MainActivity.logDir = File.createTempFile("log", "").getPath() + File.separator;
        try {
            MainActivity.addNewTask(main, "ElsarixLoop", 0);
        } finally {
            // Restored in finally so later tests use the real log folder even if addNewTask
            // throws.
            MainActivity.logDir = logDir;
        }
        assertFalse(MainActivity.connected);
        assertTrue(MainActivity.taskQueue.isEmpty());
    }

    @Test
    public void registeredLoopConnectsOnceAndReplacesADeadWorker() throws Exception {
        AppTestSupport.startMain();
        signIn();
        // A new start of a registered app: the loop connects the client and queues one worker.
        AppTestSupport.startMain();
        assertTrue(MainActivity.registered);
        waitFor(() -> MainActivity.connected && !MainActivity.taskQueue.isEmpty());
        LoopWorker worker = (LoopWorker) MainActivity.taskQueue.peek();
        assertEquals(1, MainActivity.taskQueue.size());
        assertEquals(0, worker.retryCount);
        assertTrue(worker.isRunning());
        assertEquals(1, MainActivity.connectionStatus);

        // Interrupting the worker's thread ends that worker; the loop then queues a new one in its
        // place.
        worker.thread.interrupt();
        waitFor(() -> MainActivity.taskQueue.peek() != worker && MainActivity.taskQueue.peek() != null);
        LoopWorker replacement = (LoopWorker) MainActivity.taskQueue.peek();
        assertEquals(1, MainActivity.taskQueue.size());
        // The replacement has retryCount 1, and the queue still holds exactly one worker.
        assertEquals(1, replacement.retryCount);
        assertTrue(replacement.isRunning());
    }
}
