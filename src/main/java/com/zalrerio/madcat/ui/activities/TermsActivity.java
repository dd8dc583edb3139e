/*
 * Shows one content page, by default the terms, with a navigation drawer. The drawer menu is
 * chosen by the user's language, the item from menuItemId is disabled and the header greets the
 * user. If a ping from Constants.pingCommand succeeds within 3 seconds, the page from pageId is
 * fetched with the user's token. Its title goes to a TextView, its HTML to a WebView, and savePage
 * caches both. Otherwise cachedPage supplies the saved copy. pageId, menuItemId, savePage and
 * cachedPage are protected, so a subclass can override them to show another page through the same
 * flow. Drawer items open the matching screen, or log out and finish.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Comp;
import com.zalrerio.madcat.model.Term;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.Constants;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	TextView name;
	NavigationView navigationView;
	String lang;
	String id;
	/**
	 * Read when the activity is constructed and used for the language, the header name and the
	 * request token.
	 */
	User user = SharedPrefManager.getInstance(this).getUser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2_tnc);

		name = findViewById(R.id.tnc_title);

		Toolbar toolbar = findViewById(R.id.toolbar_tnc);
		DrawerLayout drawer = findViewById(R.id.drawer_tnc);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		navigationView = findViewById(R.id.nav_view);

		// **** LET DISABLE THE MENU(TNC=ACTIVE MENU NOW) ****
		lang = user.getLang();
		// Only "en" and "bm" pick a menu, compared case-insensitively.
		if (lang.equalsIgnoreCase("en")) {
			navigationView.inflateMenu(R.menu.activity_main_drawer);
		} else if (lang.equalsIgnoreCase("bm")) {
			navigationView.inflateMenu(R.menu.drawer_bm);
		}
		Menu nav_Menu = navigationView.getMenu();
		// Disabling this screen's own item keeps the drawer from opening a second copy of it.
		nav_Menu.findItem(menuItemId()).setEnabled(false); //current activity
		navigationView.setNavigationItemSelectedListener(this);

		View header = navigationView.getHeaderView(0);
		((TextView) header.findViewById(R.id.hi)).setText(MultiText.getString(this,"hi_"));

		String nav_header = user.getUsername();
		TextView header_text = header.findViewById(R.id.zalrerio);
		header_text.setText(nav_header);

		// isOnline chooses between the live fetch and the cached copy.
		if (isOnline()) {
			id = pageId();
			// The token and the page id go into the query; for a "bm" user the query ends in
			// "&id=34".
			String url = "https://content.example/pages/view-page?access-token="+user.getToken()+"&id="+id;

			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// optString returns "" for a missing field, so an incomplete page
								// clears the title instead of throwing.
								String title = jsonObject.optString("page_title");
								name.setText(title);

								String desc = jsonObject.optString("page_description");
								WebView tnc_data = findViewById(R.id.web_view_tnc);

								tnc_data.setHorizontalScrollBarEnabled(true);
								tnc_data.setVerticalScrollBarEnabled(true);
								WebSettings webSettings = tnc_data.getSettings();
								webSettings.setLoadWithOverviewMode(true);
								// With a null base URL, desc is rendered as HTML text on its own,
								// decoded as UTF-8.
								tnc_data.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);

								// The page is cached only after the JSON parsed; on JSONException
								// nothing is shown or saved.
								savePage(title, desc);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}) {
			};
			AppSingleton.getInstance(this).addToRequestQueue(stringRequest);

		} else {
			// Offline, the title and body come from the copy savePage last stored.
			Comp term = cachedPage();
			String title = term.getTitle();
			name.setText(title);

			String desc = term.getDesc();
			WebView tnc_data_wv = findViewById(R.id.web_view_tnc);
			tnc_data_wv.setHorizontalScrollBarEnabled(true);
			tnc_data_wv.setVerticalScrollBarEnabled(true);
			WebSettings webSettings = tnc_data_wv.getSettings();
			webSettings.setLoadWithOverviewMode(true);
			tnc_data_wv.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
		}

	}

	/**
	 * The page this screen shows, by language: the terms are page 33 in en and 34 in bm.
	 */
	protected String pageId() {
		if (lang.equalsIgnoreCase("en")) {
			return "33";
		} else if (lang.equalsIgnoreCase("bm")) {
			return "34";
		}
		return null;
	}

	/**
	 * The drawer item of this screen, disabled while it shows.
	 */
	protected int menuItemId() {
		return R.id.nav_tnc;
	}

	protected void savePage(String title, String desc) {
		// Stores title and body as a Term in SharedPrefManager, where cachedPage reads them when
		// offline.
		SharedPrefManager.getInstance(getApplicationContext()).saveTerm(new Term(title, desc));
	}

	protected Comp cachedPage() {
		// Returns the copy savePage stored; the offline branch of onCreate reads its title and
		// body.
		return SharedPrefManager.getInstance(this).getTerm();
	}

	private boolean isOnline() {
		// Counts as online only when the ping command exits with code 0 within the wait; an IO or
		// interrupt error counts as offline.
		Runtime runtime = Runtime.getRuntime();
		try {
			Process ipProcess = runtime.exec(Constants.pingCommand());
			// At most 3 s, so a slow network can't freeze the screen; the process is ended either way.
			boolean exited = ipProcess.waitFor(3, TimeUnit.SECONDS);
			ipProcess.destroy();
			// exitValue is read only after exited is true, because the && skips it for a process
			// still running, where it would throw.
			return (exited && ipProcess.exitValue() == 0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		switch (item.getItemId()) {
			case R.id.nav_home:
				startActivity(new Intent(this, MainActivity.class));
				break;

			case R.id.nav_company:
				startActivity(new Intent(this, CompanyActivity.class));
				break;

			case R.id.nav_profile:
				startActivity(new Intent(this, ProfileActivity.class));
				break;

			case R.id.nav_promo:
				startActivity(new Intent(this, PromoActivity.class));
				break;

			case R.id.nav_product:
				startActivity(new Intent(this, ProductActivity.class));
				break;

			case R.id.nav_table:
				startActivity(new Intent(this, PointsActivity.class));
				break;

			case R.id.nav_set:
				startActivity(new Intent(this, SettingActivity.class));
				break;

			case R.id.nav_tnc:
				// In this class the item is disabled, so this case runs only when a subclass
				// overrides menuItemId to disable another item.
				startActivity(new Intent(this, TermsActivity.class));
				break;

			case R.id.nav_logout:
				// Logout clears the stored session and this screen finishes without opening
				// another.
				SharedPrefManager.getInstance(this).logout();
				finish();
				break;

		}

		DrawerLayout drawer = findViewById(R.id.drawer_tnc);
		// The drawer closes for every item, and returning true marks the item as handled.
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
