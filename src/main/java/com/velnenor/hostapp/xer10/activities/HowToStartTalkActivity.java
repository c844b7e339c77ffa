/*
 * Shows a guide on starting a talk, with an up button and a button that opens
 * KeyBehaviorsSettingsActivity. On every resume the header text is rebuilt from resources. It
 * joins two description strings with a space, adds a blank line, then the short-press dialogue
 * title in personal_data_text_color, then a space and a note string.
 */
package com.velnenor.hostapp.xer10.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

/**
 * Displays the howto start talk manual
 *
 */
public class HowToStartTalkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_start_talk);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View btn = findViewById(R.id.go_to_settings_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), KeyBehaviorsSettingsActivity.class);
                // NEW_TASK lets startActivity run from the view's context even when that context
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume, not only once in onCreate.
        updateAllText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true consumes the up press so the superclass does not handle it again.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateAllText() {
        TextView txt = (TextView) findViewById(R.id.settings_header_text);
        txt.setText(getSpannedLabel(getString(R.string.host_strings_att_guide_how_to_start_talk_desc1_txt)
                + " " + getString(R.string.host_strings_att_guide_how_to_start_talk_desc2_txt)
                + "\n\n", getString(R.string.host_strings_short_press_dialogue_title_txt)));
    }

    /**
     * Only a foreground colour is applied; no bold style is set. With a 40-char prefix and a
     * 10-char title, the span covers indices 40 to 50.
     */
    private Spanned getSpannedLabel(String beforeBoldText, String boldText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(beforeBoldText);

        ssb.append(boldText);
        ForegroundColorSpan fcs = new ForegroundColorSpan(
                ContextCompat.getColor(this.getApplicationContext(), R.color.personal_data_text_color));
        // EXCLUSIVE_EXCLUSIVE keeps the space and note appended below outside the coloured span.
        ssb.setSpan(fcs, beforeBoldText.length(), beforeBoldText.length() + boldText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(" ");
        ssb.append(getString(R.string.host_strings_att_guide_how_to_start_talk_note_desc_txt));

        return ssb;
    }
}
