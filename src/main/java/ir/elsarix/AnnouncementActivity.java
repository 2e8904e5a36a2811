/*
 * Shows a welcome screen whose image follows the screen orientation, with two buttons whose
 * actions belong to separate listeners. onCreate records 9 in MainActivity.loadCount, which
 * AllWordsActivity's back handling reads to return here. Back from this screen always leads to
 * LessonsActivity.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import unnamed.AnnouncementNavigationListener;
import unnamed.ElsarixUtils;
import unnamed.PrimaryButtonListener;
import unnamed.SecondaryButtonListener;

public class AnnouncementActivity extends AppCompatActivity {

    public ImageView welcomeImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }
        // Marks this screen as the last one opened, for screens whose back handling reads
        // loadCount.
        MainActivity.loadCount = 9;
        Context context = getBaseContext();
        setContentView(R.layout.activity_announcement);
        Button settingsButton = findViewById(R.id.btn_settings_welcome);
        Button startButton = findViewById(R.id.btn_start_welcome);
        welcomeImage = findViewById(R.id.img_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new AnnouncementNavigationListener(this));

        // The image is picked once for the starting orientation; onConfigurationChanged swaps it
        // later.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            welcomeImage.setBackgroundResource(R.drawable.welcome_image2);
        else
            welcomeImage.setBackgroundResource(R.drawable.welcome_image);

        startButton.setOnClickListener(new PrimaryButtonListener(this, context));

        settingsButton.setOnClickListener(new SecondaryButtonListener(this, context));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), LessonsActivity.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                welcomeImage.setBackgroundResource(R.drawable.welcome_image2);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                welcomeImage.setBackgroundResource(R.drawable.welcome_image);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats from a held back key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
