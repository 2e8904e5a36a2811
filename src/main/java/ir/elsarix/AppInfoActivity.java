package ir.elsarix;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppInfoClickListener;
import unnamed.ElsarixUtils;

/**
 * Info screen with an exit button. Nothing is laid out when startMainActivityIfFirstRun has
 * redirected.
 */
public class AppInfoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }
        setContentView(R.layout.activity_about2);

        Button exitButton = findViewById(R.id.btn_info_exit);

        exitButton.setOnClickListener(new AppInfoClickListener(this));
    }
}
