/*
 * Shows the user's account and lets them edit one field, save it, or log in or out. onCreate reads
 * the own contact row into MainActivity.userEmail and userEmail, renders them with
 * showAccountInfo, and sets the buttons from the static MainActivity.registered flag. A
 * TextWatcher then enables Save only while the field holds non-blank text, and setControlsEnabled
 * keeps Save's state and background in step. LogoutTask runs a blocking retry loop for the server
 * logout and hands its result code to LogoutResultRunnable on the UI thread.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.hiybaj.Elsarix;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.CredentialPair;
import unnamed.ElsarixUtils;
import unnamed.LoggerProvider;
import unnamed.LogoutClickListener;
import unnamed.LogoutResultRunnable;
import unnamed.ProfileNavigationListener;
import unnamed.SaveClickListener;

public class ProfileActivity extends AppCompatActivity {
    /**
     * raw_contact_id of the user's own row in wa_contacts.
     */
    public final static int OWN_CONTACT_ID = 0;
    public Context context;
    public TextView accountLabel;
    public String userEmail;
    public EditText inputField;
    public Button saveButton, logoutButton;
    public ProgressBar progressBar;
    public Toast toast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ElsarixUtils.startMainActivityIfFirstRun(this)) return;

        context = getBaseContext();

        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbarProfile);
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new ProfileNavigationListener(this));

        accountLabel = findViewById(R.id.account_label);
        inputField = findViewById(R.id.emailText);
        saveButton = findViewById(R.id.saveButton);
        logoutButton = findViewById(R.id.logoutButton);
        progressBar = findViewById(R.id.saveAnimation);

        // pair.first goes to the static MainActivity.userEmail and pair.second to this activity's
        // userEmail, which showAccountInfo receives as its serial.
        CredentialPair pair = MainActivity.database.queryWaContact(OWN_CONTACT_ID);
        MainActivity.userEmail = pair.first;
        userEmail = pair.second;

        showAccountInfo(accountLabel, userEmail);

        saveButton.setEnabled(false);
        // Save starts disabled with the same fixed color constant setControlsEnabled uses for the
        // disabled look; R.color.red marks the enabled look.
        saveButton.setBackground(ElsarixUtils.createRoundedDrawable(-7631991, 10, 1, -7631991, 0, 0));

        logoutButton.setEnabled(true);
        logoutButton.setBackground(ElsarixUtils.createRoundedDrawable(context.getResources().getColor(R.color.red), 10, 1, context.getResources().getColor(R.color.red), 0, 0));

        // Unregistered users see Login, and the field is disabled and cleared with Save off. This
        // runs before the TextWatcher is attached, so clearing the field here shows no toast.
        if (MainActivity.registered) {
            logoutButton.setText(context.getResources().getString(R.string.logout));
        } else {
            logoutButton.setText(context.getResources().getString(R.string.login));
            setControlsEnabled(false, false, true);
        }

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-blank text enables Save. Blank text only reacts when registered: the
                // previous toast is cancelled so toasts do not queue, a new one is shown, and Save
                // is disabled while the field stays editable. When not registered, blank text
                // changes nothing.
                if (inputField.getText().toString().trim().length() > 0) {
                    saveButton.setEnabled(true);
                    saveButton.setBackground(ElsarixUtils.createRoundedDrawable(context.getResources().getColor(R.color.red), 10, 1, context.getResources().getColor(R.color.red), 0, 0));
                } else {
                    if (MainActivity.registered) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = ElsarixUtils.makeToast(context, context.getResources().getString(R.string.emptyInput), 15, Toast.LENGTH_LONG);
                        toast.show();

                        setControlsEnabled(true, false, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        saveButton.setOnClickListener(new SaveClickListener(this));

        logoutButton.setOnClickListener(new LogoutClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // The target is chosen by MainActivity.loadCount: 0 opens MainActivity, 8 LevelsActivity,
        // 10 SelectionMovieActivity, 11 LessonsActivity, 5 EducationActivity, 9
        // AnnouncementActivity, and any other value MainActivity. The default back handling is not
        // called, so this activity is not finished.
        Intent intent = MainActivity.loadCount == 0 ? new Intent(context, MainActivity.class) :
                MainActivity.loadCount == 8 ? new Intent(context, LevelsActivity.class) :
                        MainActivity.loadCount == 10 ? new Intent(context, SelectionMovieActivity.class) :
                                MainActivity.loadCount == 11 ? new Intent(context, LessonsActivity.class) :
                                        MainActivity.loadCount == 5 ? new Intent(context, EducationActivity.class) :
                                                MainActivity.loadCount == 9 ? new Intent(context, AnnouncementActivity.class) :
                                                        new Intent(context, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is routed to onBackPressed; held-key repeats
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * inputEnabled and clearInput act on the field, saveEnabled on Save and its background.
     * setText("") fires the TextWatcher, so with a registered user, clearing re-enters this method
     * with (true, false, false) and the field ends up enabled.
     */
    public final void setControlsEnabled(boolean inputEnabled, boolean saveEnabled, boolean clearInput) {
        inputField.setEnabled(inputEnabled);
        if (clearInput)
            inputField.setText("");
        saveButton.setEnabled(saveEnabled);
        saveButton.setBackground(saveEnabled ? ElsarixUtils.createRoundedDrawable(context.getResources().getColor(R.color.red), 10, 1, context.getResources().getColor(R.color.red), 0, 0) : ElsarixUtils.createRoundedDrawable(-7631991, 10, 1, -7631991, 0, 0));
    }

    /**
     * Unregistered users get the undefined string. Otherwise the label is cleared, then, when
     * MainActivity.userEmail is non-empty, set to "+" and its text before the first "@" plus a
     * newline; serial is appended after. With no "@" the whole value is used, and with an empty
     * userEmail only serial shows.
     */
    public final void showAccountInfo(TextView accountLabel, String serial) {
        if (!MainActivity.registered) {
            accountLabel.setText(context.getResources().getString(R.string.undefined));
        } else {
            accountLabel.setText("");
            if (MainActivity.userEmail != null && !MainActivity.userEmail.isEmpty())
                accountLabel.setText(String.format("%s%s\n", "+", MainActivity.userEmail.split("@")[0]));
            if (serial != null && !serial.isEmpty()) {
                accountLabel.append(serial);
            }
        }
    }

    /**
     * run sleeps for up to a minute, so calling it on the UI thread would block it; it reports
     * back through runOnUiThread. resultCode is 0 when the server logout returned 0 and the
     * account was removed, -1 when a sleep was interrupted, and -5 once a minute has passed.
     */
    public class LogoutTask implements Runnable {
        public final ProfileActivity activity = ProfileActivity.this;

        public LogoutTask() {
        }

        @Override
        public void run() {
            long startTime = new Date().getTime();
            int resultCode = 0;

            Elsarix elsarix = new Elsarix();
            int tries = 0;
            // Retry the server-side logout every 10 seconds, giving up after a minute
            while (true) {
                tries++;
                // An attempt is made only while MainActivity.taskAlive is true; otherwise no call
                // is made, yet the loop still sleeps and ends with -5 after a minute.
                if (MainActivity.taskAlive && elsarix.logout() == 0) {
                    LoggerProvider.getLogger("jclient.log").info("Successful Logout in server' side.\n");

                    ElsarixUtils.removeAccount();
                    break;
                }
                try {
                    LoggerProvider.getLogger("jclient.log").info("Logout Failed for " + tries + " time\n");
                    TimeUnit.SECONDS.sleep(10);
                } catch (InterruptedException e) {
                    LoggerProvider.getLogger("jclient.log").severe("InterruptedException; " + e);
                    e.printStackTrace();
                    resultCode = -1;
                    break;
                }

                // Elapsed time is checked only after a failed attempt and its 10-second sleep, so
                // if each attempt returns quickly, attempts start near 0, 10, 20, 30, 40 and 50
                // seconds and the sixth failure ends the loop at about 60 seconds.
                if (new Date().getTime() - startTime >= 60000) {
                    resultCode = -5;
                    break;
                }
            }
            runOnUiThread(new LogoutResultRunnable(this, resultCode));
        }
    }
}
