/*
 * Settings screen shown inside BaseActivity's content frame. Its labels come from MultiText in the
 * user's stored language. One row opens the password change screen and another opens
 * LanguageActivity for a result. When that result names a language different from the one last
 * drawn, the labels are redrawn and titles(-1) is called. previousLang records the language the
 * labels were last drawn for and is set only in initViews. Back always returns RESULT_OK with an
 * empty intent.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;

public class SettingActivity extends BaseActivity {

	User user = SharedPrefManager.getInstance(this).getUser();
	/**
	 * Starts empty and is replaced by initViews in onCreate, so it holds the stored language
	 * before any result can arrive.
	 */
	private String previousLang = "";
	SharedPreferences sharedPreferences;
	View contentView;
	NavigationView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.activity_setting, null, false);
		contentFrame.addView(contentView, 0);

		sharedPreferences = SharedPrefManager.getInstance(this).getSharedPref();

		this.initViews(user.getLang());

		LinearLayout change = contentView.findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent pass = new Intent(SettingActivity.this, ChangePasswordActivity.class);
				startActivity(pass);
			}
		});

		LinearLayout changeLang = contentView.findViewById(R.id.changeLang);
		changeLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent langIntent = new Intent(SettingActivity.this, LanguageActivity.class);
				// Request code 1 is the value onActivityResult checks, so any other code is
				// ignored there.
				startActivityForResult(langIntent, 1);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Setting", "onResume()");
	}

	private void initViews(String lang) {
		// Recording the language here keeps previousLang in step with whatever the labels
		// currently show.
		previousLang = lang;
		TextView profile = contentView.findViewById(R.id.profile);
		profile.setText(MultiText.getString(this,"profile_"));

		TextView pass = contentView.findViewById(R.id.pass);
		pass.setText(MultiText.getString(this,"pass_"));

		TextView tukar = contentView.findViewById(R.id.tukar);
		tukar.setText(MultiText.getString(this,"change_the_sign_in_password_"));

		TextView general = contentView.findViewById(R.id.general);
		general.setText(MultiText.getString(this,"general_"));

		TextView bahasa = contentView.findViewById(R.id.bahasa);
		bahasa.setText(MultiText.getString(this,"language_"));

		TextView langLabel = contentView.findViewById(R.id.lang);
		// Only "en" and "bm" set this label, compared case-insensitively; any other code leaves
		// the text from the layout.
		if (lang.equalsIgnoreCase("en")) {
			langLabel.setText("English");
		} else if (lang.equalsIgnoreCase("bm")) {
			langLabel.setText("Bahasa Melayu");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String selected_lang = data.getStringExtra("lang");
				Log.i("Setting", "onActivityResult() selected_lang: "+selected_lang+", previous lang: "+previousLang);
				// The comparison ignores case. For example, previous "en" and selected "BM" redraw
				// the labels, while "EN" against "en" leaves them as they are.
				if(!previousLang.equalsIgnoreCase(selected_lang)) {
					Log.i("Setting", "onActivityResult() selected_lang != previous lang, update side menu");
					this.initViews(selected_lang);
					titles(-1);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// Back reports RESULT_OK with an empty intent whether or not the language changed, and
		// finish() replaces the default back handling.
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
