/*
 * Builds a help screen in code: two styled text blocks are appended to one TextView, a second
 * TextView gets tappable links, and a three-column table of sound symbols is added to the layout's
 * HelpContent container. Back from this screen, by key or by onBackPressed, starts MainActivity.
 */
package ir.elsarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import unnamed.ElsarixUtils;

public class ProHelpActivity extends AppCompatActivity {

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the first-run check returns true, onCreate stops before the layout is set and
        // context stays null.
        if (ElsarixUtils.startMainActivityIfFirstRun(this)) return;

        // Kept for onBackPressed, which builds its Intent from it.
        context = getBaseContext();

        setContentView(R.layout.activity_help);

        TextView section = findViewById(R.id.section);
        TextView textView = findViewById(R.id.link);

        // Each block gets its own SpannableString with spans from 0 to its length, so after both
        // are appended the first keeps the accent color at 1.2 times size and the second black at
        // 0.8 times, without their styles mixing.
        SpannableString ss = new SpannableString(getString(R.string.applicationProtocol));
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.2f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section.append(ss);

        ss = new SpannableString(getString(R.string.authorSections));
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section.append(ss);

        // LinkMovementMethod makes link spans in this TextView respond to taps; without it they
        // would render but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Each entry becomes one table row of three strings: a symbol, an example word, and that
        // word written as space-separated symbols, such as AE, at, AE T. The 39 rows appear in the
        // order added.
        ArrayList<String[]> sounds = new ArrayList<String[]>();

        sounds.add(new String[]{"AA", "odd", "AA D"});
        sounds.add(new String[]{"AE", "at", "AE T"});
        sounds.add(new String[]{"AH", "hut", "HH AH T"});
        sounds.add(new String[]{"AO", "ought", "AO T"});
        sounds.add(new String[]{"AW", "cow", "K AW"});
        sounds.add(new String[]{"AY", "hide", "HH AY D"});
        sounds.add(new String[]{"B", "be", "B IY"});
        sounds.add(new String[]{"CH", "cheese", "CH IY Z"});
        sounds.add(new String[]{"D", "dee", "D IY"});
        sounds.add(new String[]{"DH", "thee", "DH IY"});
        sounds.add(new String[]{"EH", "Ed", "EH D"});
        sounds.add(new String[]{"ER", "hurt", "HH ER T"});
        sounds.add(new String[]{"EY", "ate", "EY T"});
        sounds.add(new String[]{"F", "fee", "F IY"});
        sounds.add(new String[]{"G", "green", "G R IY N"});
        sounds.add(new String[]{"HH", "he", "HH IY"});
        sounds.add(new String[]{"IH", "it", "IH T"});
        sounds.add(new String[]{"IY", "eat", "IY T"});
        sounds.add(new String[]{"JH", "gee", "JH IY"});
        sounds.add(new String[]{"K", "key", "K IY"});
        sounds.add(new String[]{"L", "lee", "L IY"});
        sounds.add(new String[]{"M", "me", "M IY"});
        sounds.add(new String[]{"N", "knee", "N IY"});
        sounds.add(new String[]{"NG", "ping", "P IH NG"});
        sounds.add(new String[]{"OW", "oat", "OW T"});
        sounds.add(new String[]{"OY", "toy", "T OY"});
        sounds.add(new String[]{"P", "pee", "P IY"});
        sounds.add(new String[]{"R", "read", "R IY D"});
        sounds.add(new String[]{"S", "sea", "S IY"});
        sounds.add(new String[]{"SH", "she", "SH IY"});
        sounds.add(new String[]{"T", "tea", "T IY"});
        sounds.add(new String[]{"TH", "theta", "TH EY T AH"});
        sounds.add(new String[]{"UH", "hood", "HH UH D"});
        sounds.add(new String[]{"UW", "two", "T UW"});
        sounds.add(new String[]{"V", "vee", "V IY"});
        sounds.add(new String[]{"W", "we", "W IY"});
        sounds.add(new String[]{"Y", "yield", "Y IY L D"});
        sounds.add(new String[]{"Z", "zee", "Z IY"});
        sounds.add(new String[]{"ZH", "seizure", "S IY ZH ER"});

        // The table is filled completely and only then added to the container.
        TableLayout tableLayout = new TableLayout(this);
        LinearLayout linearLayout = findViewById(R.id.HelpContent);

        for (String[] sound : sounds) {
            TableRow tableRow = new TableRow(this);

            // Each string becomes one cell; a width of 0 with weight 1 gives each of a row's three
            // cells an equal share of its width, so columns line up whatever the text length.
            for (String taggedSound : sound) {
                TextView textSound = new TextView(this);

                textSound.setWidth(TableRow.LayoutParams.WRAP_CONTENT);
                textSound.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                textSound.setGravity(Gravity.CENTER_HORIZONTAL);
                textSound.setText(taggedSound);

                tableRow.addView(textSound);

            }
            tableLayout.addView(tableRow);
        }

        linearLayout.addView(tableLayout);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is handled here; a held key's repeats go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
