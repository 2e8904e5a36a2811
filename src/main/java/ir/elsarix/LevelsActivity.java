/*
 * Shows four level buttons, each with its own listener, and sets MainActivity.loadCount to 8 so
 * FavoriteActivity's back key can return here. selectLevel syncs settings from the database status
 * of a level, writes the level to the settings table when it differs from the stored one, and then
 * opens SelectionMovieActivity. Back opens MainActivity.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import unnamed.BackClickListener;
import unnamed.DatabaseManager;
import unnamed.ElsarixUtils;
import unnamed.LevelFourListener;
import unnamed.LevelOneListener;
import unnamed.LevelThreeListener;
import unnamed.LevelTwoListener;
import unnamed.LoggerProvider;
import unnamed.MovieStatus;

public class LevelsActivity extends AppCompatActivity {

    public Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }
        MainActivity.loadCount = 8;
        context = this.getBaseContext();
        setContentView(R.layout.activity_levels);

        Toolbar mToolbar = findViewById(R.id.toolbar_levels);
        getDelegate().setSupportActionBar(mToolbar);
        ActionBar lActionBar = getSupportActionBar();
        assert (lActionBar != null);
        lActionBar.setTitle(R.string.title_activity_levels);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationOnClickListener(new BackClickListener(LevelsActivity.this));

        Button btn1 = findViewById(R.id.btnLevel1);
        btn1.setOnClickListener(new LevelOneListener(this));
        // bringToFront raises each button above its siblings, so overlapping views in the layout
        // don't cover it.
        btn1.bringToFront();
        Button btn2 = findViewById(R.id.btnLevel2);
        btn2.setOnClickListener(new LevelTwoListener(this));
        btn2.bringToFront();
        Button btn3 = findViewById(R.id.btnLevel3);
        btn3.setOnClickListener(new LevelThreeListener(this));
        btn3.bringToFront();
        Button btn4 = findViewById(R.id.btnLevel4);
        btn4.setOnClickListener(new LevelFourListener(this));
        btn4.bringToFront();
    }

    public final void selectLevel(Context context, int level) {
        // Settings are synced from this level's status before the comparison below reads
        // settings.level.
        MovieStatus status = MainActivity.database.queryStatus(level, null, null);
        ElsarixUtils.syncSettings(status);

        if (MainActivity.settings.level != level) {
            // update level in setting table
            DatabaseManager dbManager = MainActivity.database;
            // modify_time is written as Unix epoch milliseconds, converted from SQLite's
            // julianday('now').
            String query = String.format(Locale.US,
                    "UPDATE settings SET level=%d, modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);", level);
            int ret = dbManager.executeUpdate(query, dbManager.localConnection, dbManager.localStatement);
            // A non-zero result counts as failure; the in-memory level changes only on success, so
            // it stays equal to the table.
            if (ret != 0) {
                LoggerProvider.getLogger("jclient.log").severe("Cannot update level of setting by calling updateLevel");
            }
            else {
                MainActivity.settings.level = level;
            }
        }
        // transfer to SelectionMovie activity
        Intent newIntent = new Intent(context, SelectionMovieActivity.class);
        startActivity(newIntent);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the main screen.
        Intent newIntent = new Intent(this.context, MainActivity.class);
        startActivity(newIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press goes to onBackPressed and is consumed; repeats reach the
        // default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
