/*
 * Reads the stored user's language to mark the current choice. A click on either row saves the new
 * code to shared preferences, returns it to the caller and closes. The up arrow returns the
 * language read at start, unchanged.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;

/**
 * Lets the user pick "en" or "bm". The choice goes back to the caller as the "lang" extra with
 * RESULT_OK.
 */
public class LanguageActivity extends AppCompatActivity {

    private RelativeLayout enLayout, bmLayout;

    private ImageView enCheck, bmCheck;

    private Toolbar toolbar;

    private String lang;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        enCheck = findViewById(R.id.enCheck);
        bmCheck = findViewById(R.id.bmCheck);

        enLayout = findViewById(R.id.enLayout);
        bmLayout = findViewById(R.id.bmLayout);

        toolbar = findViewById(R.id.language_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(MultiText.getString(this, "language_"));

        sharedPreferences = SharedPrefManager.getInstance(this).getSharedPref();
        lang = SharedPrefManager.getInstance(this).getUser().getLang();
        // Any value other than "en", not only "bm", marks the bm row.
        if (lang.equalsIgnoreCase("en")){
            enCheck.setVisibility(View.VISIBLE);
            bmCheck.setVisibility(View.GONE);
        } else {
            enCheck.setVisibility(View.GONE);
            bmCheck.setVisibility(View.VISIBLE);
        }

        enLayout.setOnClickListener(v -> {
            enCheck.setVisibility(View.VISIBLE);
            bmCheck.setVisibility(View.GONE);
            // The code is written under the literal "key_language" and again under
            // SharedPrefManager.KEY_LANGUAGE. apply writes asynchronously, so the call does not
            // block the click.
            sharedPreferences.edit().putString("key_language", "en").apply();

            sharedPreferences.edit().putString(SharedPrefManager.KEY_LANGUAGE, "en").apply();

            Intent langIntent = new Intent();
            langIntent.putExtra("lang", "en");
            // The result is set before finish so the caller receives the chosen code.
            setResult(RESULT_OK, langIntent);

            finish();

        });

        // Mirrors the en row: it writes the same two keys with "bm" and returns "bm".
        bmLayout.setOnClickListener(v -> {
            enCheck.setVisibility(View.GONE);
            bmCheck.setVisibility(View.VISIBLE);
            sharedPreferences.edit().putString("key_language", "bm").apply();

            sharedPreferences.edit().putString(SharedPrefManager.KEY_LANGUAGE, "bm").apply();

            Intent langIntent = new Intent();
            langIntent.putExtra("lang", "bm");
            setResult(RESULT_OK, langIntent);

            finish();
        });

    }

    /**
     * Also reports RESULT_OK, with the language read at start. The caller therefore gets the same
     * result code whether or not the language changed and has to compare the code itself.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent langIntent = new Intent();
        langIntent.putExtra("lang", lang);
        setResult(RESULT_OK, langIntent);

        finish();
        return true;
    }
}
