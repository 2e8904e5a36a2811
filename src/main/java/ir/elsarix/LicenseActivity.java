/*
 * Shows the raw license resource as scrollable text under a toolbar titled with the menu_help
 * string, reading it line by line when the screen is created. Back returns to MainActivity.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Scanner;

import unnamed.ElsarixUtils;

public class LicenseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) {
            return;
        }
        Context context = this.getBaseContext();
        setContentView(R.layout.license_layout);
        TextView textView = findViewById(R.id.textView);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(getResources().getColor(R.color.black));
        toolbarTitle.setText(R.string.menu_help);
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the scanner and the resource stream; a "\n" is added to each
        // line because nextLine strips the line ending.
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.license))) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                text.append(line).append("\n");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        textView.setText(text.toString());
    }

    @Override
    public void onBackPressed() {
        Context context = this.getBaseContext();
        Intent newIntent = new Intent(context, MainActivity.class);
        startActivity(newIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is routed to onBackPressed and consumed; repeats go to the
        // default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
