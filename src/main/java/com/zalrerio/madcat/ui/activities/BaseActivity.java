/*
 * Hosts the toolbar, navigation drawer and content frame shared by its subclasses, which inflate
 * their own screens into contentFrame. onCreate builds this chrome and then either requests the
 * drawer menu from the server, when a network is active, or builds a menu of built-in items only.
 * The server response fills cmsMenuList, and updateMenuItemInNavMenuDrawer merges in the built-in
 * items, fills the drawer Menu and records each MenuItem's CMSMenu in menuArrayMap.
 * onNavigationItemSelected reads that map to choose a screen. The static selectedMenuId, menuTitle
 * and menu_count fields are shared by every instance, so the next activity's title and back
 * behaviour follow the last drawer choice.
 */
package com.zalrerio.madcat.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.CMSMenu;
import com.zalrerio.madcat.model.Title;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private FloatingActionButton fab;
    private ImageView toolbar_icon;
    protected FrameLayout contentFrame;
    protected List<CMSMenu> cmsMenuList;

    protected static String serverURL = "https://api.example/";
    /**
     * Static, so it carries over to the next activity; 0 means the home screen, and onCreate,
     * onBackPressed and onNavigationItemSelected each branch on that value.
     */
    protected static int selectedMenuId;
    /**
     * Title of the last chosen drawer item; the next activity's onCreate shows it in titleTextView
     * whenever selectedMenuId is not 0.
     */
    protected static CharSequence menuTitle = "";
    /**
     * Request codes that onActivityResult uses to tell a return from Settings apart from a return
     * from Profile.
     */
    protected static int SETTING_CODE = 101;
    protected static int PROFILE_CODE = 102;

    /**
     * Maps each MenuItem in the current drawer to the CMSMenu it was built from. It is replaced on
     * each rebuild, so items from a cleared menu are no longer found.
     */
    private Map<MenuItem, CMSMenu> menuArrayMap;
    private RelativeLayout baseProgressBarView;
    private TextView titleTextView;
    private Toolbar toolbar;
    private String lang;
    private static List<Title> listTitles;
    /**
     * Size of the last built drawer list. It is set at the end of updateMenuItemInNavMenuDrawer
     * and read by onBackPressed.
     */
    private static int menu_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view looked up below lives in this shared layout, so subclasses must call
        // super.onCreate before they use contentFrame.
        setContentView(R.layout.activity_base);

        contentFrame = findViewById(R.id.content_frame);
        drawer = findViewById(R.id.base_drawer_layout);
        baseProgressBarView = findViewById(R.id.baseProgressBarView);
        navigationView = findViewById(R.id.base_nav_view);
        titleTextView = findViewById(R.id.titleTextView);
        toolbar_icon = findViewById(R.id.toolbar_title);

        // supply the action bar with the toolbar that was added to the view hierarchy.
        toolbar = findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        baseProgressBarView.setVisibility(View.GONE);
        toolbar_icon.setVisibility(View.VISIBLE);
        toolbar.setTitle("");

        Log.i("SMI", "selectedMenuId: " + selectedMenuId);
        // An id of 0 means the home screen, which shows only the toolbar icon and no text title.
        if (selectedMenuId == 0) {
            titleTextView.setVisibility(View.GONE);
            titleTextView.setText("");
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(menuTitle);
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                Log.i("BaseActivity", "onDrawerSlide() DRAWER SLIDE DETECTED");

                // The header username is set again on every slide, so a name changed in Profile
                // shows up the next time the drawer opens.
                View headerView = navigationView.getHeaderView(0);

                TextView navUsername = headerView.findViewById(R.id.zalrerio);
                navUsername.setText(SharedPrefManager.getInstance(BaseActivity.this).getUser().getUsername());
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        String username = SharedPrefManager.getInstance(this).getUser().getUsername();
        View headerView = navigationView.getHeaderView(0);
        TextView navUsername = headerView.findViewById(R.id.zalrerio);
        navUsername.setText(username);
        SharedPreferences mPrefs = SharedPrefManager.getInstance(this).getSharedPref();
        // fetchCMSTitles reads the preference again before each request, as titles() does, so a
        // language changed in Settings reaches the reloaded menu.
        lang = mPrefs.getString(SharedPrefManager.KEY_LANGUAGE, "en");

        // With no active network, only the built-in items from resources appear in the drawer.
        if (isConnected()) {
            fetchCMSTitles();
        } else {
            updateMenuItemInNavMenuDrawer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings reloads the menu only on RESULT_OK. Returning from Settings resets
        // selectedMenuId to 0, so Settings can be chosen again; returning from Profile always
        // recreates the activity, and that also resets it.
        if (requestCode == SETTING_CODE) {
            selectedMenuId = 0;
            if (resultCode == RESULT_OK) {
                fetchCMSTitles();
            }
        } else if (requestCode == PROFILE_CODE) {
            restartActivity(BaseActivity.this);
        }
    }

    private Toast backpressToast;
    /**
     * Starts at 0, so the first back press on the home screen always gives a gap over 5000 ms and
     * shows the hint.
     */
    private long lastPress;
    @Override
    public void onBackPressed() {
        Log.i("BaseActivity", "onBackPressed() CALLED. selectedMenuId: " + BaseActivity.selectedMenuId);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (selectedMenuId == 0) {
            Log.i("BaseActivity", "onBackPressed() selectedMenuId == 0");
            long currentTime = System.currentTimeMillis();

            // Exit needs two presses within 5000 ms. For example, a press at t=10000 shows the
            // toast and stores 10000; a press at t=12000 gives a gap of 2000, so the activity
            // closes.
            if (currentTime - lastPress > 5000) {
                Log.i("BaseActivity", "onBackPressed() currentTime - lastPress > 5000");
                backpressToast = Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_LONG);
                backpressToast.show();
                lastPress = currentTime;
            } else {
                Log.i("BaseActivity", "onBackPressed() currentTime - lastPress <= 5000");
                if (backpressToast != null) {
                    backpressToast.cancel();
                }
                super.onBackPressed();
            }
        } else {
            Log.i("BaseActivity", "onBackPressed() selectedMenuId != 0");

            if (backpressToast != null)
                backpressToast.cancel();

            // Ids from 1 up to menu_count-1 return to MainActivity with CLEAR_TOP. Any other id,
            // such as one passed to titles() that is not below menu_count, takes the normal back
            // step.
            if (selectedMenuId > 0 && selectedMenuId < BaseActivity.menu_count) {
                Log.i("BaseActivity", "onBackPressed() FROM NAVIGATION DRAWER MENU, SHOW HOME");
                selectedMenuId = 0;
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Log.i("BaseActivity", "onBackPressed() FROM Home menu buttons");
                selectedMenuId = 0;
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i("BaseActivity", "onPrepareOptionsMenu() CALLED.");
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Log.i("MENU", "id: " + id);

        // Choosing the item that is already open only closes the drawer, so the same screen is not
        // started on top of itself.
        if (id == selectedMenuId) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        // The id and title are stored before the new activity starts, so its onCreate can read
        // them.
        selectedMenuId = id;
        menuTitle = item.getTitle();
        // The CMSMenu comes from menuArrayMap, which holds only items added by the last rebuild.
        CMSMenu cmsMenu = getMenuItemTag(item);
        Intent intent;
        Log.i("BaseActivity", "onNavigationItemSelected() id: " + id + ", menu count: " + BaseActivity.menu_count);

        if (cmsMenu.getType().equalsIgnoreCase("static")) {
            // These case values are positions in the side-menu label array, because
            // updateMenuItemInNavMenuDrawer gives each built-in item its label index as its id.
            // Any other id of type static starts nothing; the drawer just closes.
            switch (cmsMenu.getId()) {
                case 0:
                    intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;

                case 1:
                    startActivityForResult(new Intent(this, ProfileActivity.class), PROFILE_CODE);
                    break;

                case 2:
                    startActivityForResult(new Intent(this, SettingActivity.class), SETTING_CODE);
                    break;

                case 3:
                    signOut();
                    break;
            }
        } else {
            // Server items all open DynamicActivity, which receives the item's related_id value
            // under the "related" extra.
            intent = new Intent(this, DynamicActivity.class);
            intent.putExtra("related", cmsMenu.getRelatedID());
            startActivity(intent);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Runs on any menu request error: it logs the user out and closes this activity.
     */
    private void goSignIn() {
        Log.i("BaseActivity", "goSignIn()");
        SharedPrefManager.getInstance(this).logout();
        finish();
    }

    private void updateMenuItemInNavMenuDrawer() {
        if (cmsMenuList == null) {
            cmsMenuList = new ArrayList<>();
        }

        // The language is read from the preferences again, not from the lang field, so a rebuild
        // uses the current setting.
        menuArrayMap = new HashMap<>();
        SharedPreferences mPrefs = SharedPrefManager.getInstance(this).getSharedPref();
        String lang = mPrefs.getString(SharedPrefManager.KEY_LANGUAGE, "en");

        String[] menu_labels = null;
        TypedArray menu_icons_ids = getResources().obtainTypedArray(R.array.side_menu_icons);

        if (lang.equalsIgnoreCase("en")) {
            menu_labels = getResources().getStringArray(R.array.side_menu_labels_en);
        } else if (lang.equalsIgnoreCase("bm")) {
            menu_labels = getResources().getStringArray(R.array.side_menu_labels_bm);
        }

        // ADD STATIC ITEMS TO MenuItems
        for (int i = 0, l = menu_labels.length; i < l; i++) {
            String menu_label = menu_labels[i];
            CMSMenu cmsMenu = new CMSMenu();
            cmsMenu.setTitle(menu_label);
            cmsMenu.setId(i);
            cmsMenu.setType("static");
            String icon = menu_icons_ids.getNonResourceString(i);
            cmsMenu.setIcon(icon);
            // Labels 0 and 1 go to the front and the rest go to the end, so server items sit
            // between them. For example, server list [A,B] with labels [H,P,S,O] becomes
            // [H,P,A,B,S,O].
            if (i == 0) {
                cmsMenuList.add(0, cmsMenu);
            } else if (i == 1) {
                cmsMenuList.add(1, cmsMenu);
            } else {
                cmsMenuList.add(cmsMenu);
            }
        }

        Menu menu = navigationView.getMenu();
        // Clearing first stops a rebuild from leaving duplicate items.
        menu.clear();
        int startAdd = 0;
        int groupID = 0;
        for (int i = 0, l = cmsMenuList.size(); i < l; i++) {
            CMSMenu cmsMenu = cmsMenuList.get(i);
            MenuItem menuItem = null;

            if (cmsMenu.getType().equalsIgnoreCase("static")) {
                Log.i("MENU", "title: " + cmsMenu.getTitle());
                Log.i("MENU", "id: " + cmsMenu.getId());
                // The order argument i keeps the drawer in list order, and the id is the CMSMenu
                // id that onNavigationItemSelected switches on.
                menuItem = menu.add(groupID, cmsMenu.getId(), i, cmsMenu.getTitle());
                // static icons go to the first two and the last two items
                if (i < 2) {
                    // startAdd walks the icon array in step with these positions. For six items,
                    // positions 0, 1, 4 and 5 get icons 0, 1, 2 and 3.
                    menuItem.setIcon(menu_icons_ids.getDrawable(startAdd));
                    startAdd++;
                } else if (i >= l - 2) {
                    menuItem.setIcon(menu_icons_ids.getDrawable(startAdd));
                    startAdd++;
                }
            } else {
                menuItem = menu.add(groupID, cmsMenu.getId(), i, cmsMenu.getTitle());
                final MenuItem item = menuItem;
                Log.i("URL", "icon: " + cmsMenu.getIcon());
                // Glide loads the icon in the background and sets it on the captured item when it
                // is ready, so server items first appear without an icon.
                Glide
                        .with(this)
                        .load(cmsMenu.getIcon())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                item.setIcon(resource);
                            }
                        });
            }
            // Each item is registered here so that onNavigationItemSelected can find its CMSMenu.
            setMenuItemTag(menuItem, cmsMenu);
        }
        menu_count = cmsMenuList.size();

        navigationView.invalidate();
    }

    /**
     * Like fetchCMSTitles, but it also sets selectedMenuId to menuId and shows the progress bar
     * until a reply arrives. On error it shows the message in a toast and signs the user out.
     */
    public void titles(int menuId) {
        Log.i("BaseActivity", "titles() START");
        this.baseProgressBarView.setVisibility(View.VISIBLE);
        BaseActivity.selectedMenuId = menuId;

        SharedPreferences mPrefs = SharedPrefManager.getInstance(this).getSharedPref();
        String lang = mPrefs.getString(SharedPrefManager.KEY_LANGUAGE, "en");
        String token = SharedPrefManager.getInstance(this).getUser().getToken();
        Log.i("BaseActivity", "titles() lang: " + lang);
        String url = serverURL + "pages/menu?access-token=" + token + "&lang=" + lang;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        baseProgressBarView.setVisibility(View.GONE);
                        // The list and drawer are emptied before parsing, so only this response
                        // plus the built-in items appear.
                        BaseActivity.this.cmsMenuList = new ArrayList<>();
                        navigationView.getMenu().clear();
                        navigationView.invalidate();

                        try {
                            Log.i("BaseActivity", "titles() response: " + response);
                            JSONArray jsonArray = new JSONArray(response);
                            int menu_id;
                            int parent_id, relatedID;
                            String title, type, icon;
                            JSONObject jsonObject;
                            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                jsonObject = jsonArray.optJSONObject(i);
                                menu_id = jsonObject.optInt("id");
                                parent_id = jsonObject.optInt("menu_id");
                                relatedID = jsonObject.optInt("related_id");
                                title = jsonObject.optString("title");
                                type = jsonObject.optString("type");
                                icon = "http://media.example/" + jsonObject.optString("icon_font");
                                CMSMenu cmsMenu = new CMSMenu();
                                cmsMenu.setId(menu_id);
                                cmsMenu.setMenuID(parent_id);
                                cmsMenu.setRelatedID(relatedID);
                                cmsMenu.setTitle(title);
                                cmsMenu.setType(type);
                                cmsMenu.setIcon(icon);
                                BaseActivity.this.cmsMenuList.add(cmsMenu);
                            }
                            updateMenuItemInNavMenuDrawer();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            updateMenuItemInNavMenuDrawer();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                baseProgressBarView.setVisibility(View.GONE);
                Log.i("BaseActivity", "Response.ErrorListener() onErrorResponse() error: " + error.getMessage());
                Toast.makeText(BaseActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                goSignIn();
            }
        });
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns false when there is no active network, and true while connected or still connecting.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null)
            return (networkInfo.isConnectedOrConnecting());
        else
            return false;
    }

    protected void fetchCMSTitles() {
        // The list is reset before the request, so stale server items never mix with the new
        // response.
        cmsMenuList = new ArrayList<>();
        lang = SharedPrefManager.getInstance(this).getSharedPref().getString(SharedPrefManager.KEY_LANGUAGE, "en");
        String url = serverURL + "pages/menu?access-token=" + SharedPrefManager.getInstance(this).getUser().getToken() + "&lang=" + lang;
        Log.i("VOLLEY", "CMSTitle lang = " + lang);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, menuListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the response array into CMSMenu entries. Missing fields become 0 or an empty string
     * through optInt and optString, and each icon URL is the media base plus icon_font.
     */
    private Response.Listener<String> menuListener = response -> {
        Log.i("VOLLEY", "response: " + response);

        try {
            JSONArray jsonArray = new JSONArray(response);
            int menu_id;
            int parent_id, relatedID;
            String title, type, icon;
            JSONObject jsonObject;
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                menu_id = jsonObject.optInt("id");
                parent_id = jsonObject.optInt("menu_id");
                relatedID = jsonObject.optInt("related_id");
                title = jsonObject.optString("title");
                type = jsonObject.optString("type");
                icon = "http://media.example/" + jsonObject.optString("icon_font");
                CMSMenu cmsMenu = new CMSMenu();
                cmsMenu.setId(menu_id);
                cmsMenu.setMenuID(parent_id);
                cmsMenu.setRelatedID(relatedID);
                cmsMenu.setTitle(title);
                cmsMenu.setType(type);
                cmsMenu.setIcon(icon);
                this.cmsMenuList.add(cmsMenu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateMenuItemInNavMenuDrawer();
    };

    /**
     * Any network or HTTP error logs the user out through goSignIn.
     */
    private Response.ErrorListener errorListener = error -> {
        Log.e("VOLLEY", "error: " + error.getMessage());
        goSignIn();
    };

    public void setMenuItemTag(MenuItem menuItem, CMSMenu cmsMenu) {
        menuArrayMap.put(menuItem, cmsMenu);
    }

    /**
     * Returns null for an item that was not registered by the last rebuild.
     */
    public CMSMenu getMenuItemTag(MenuItem menuItem) {
        return menuArrayMap.get(menuItem);
    }

    /**
     * Resets the drawer choice so the recreated screen starts as home. Versions before Honeycomb
     * finish the activity and start it again with its original intent.
     */
    public static void restartActivity(Activity activity) {
        selectedMenuId = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
        } else {
            activity.finish();
            activity.startActivity(activity.getIntent());
        }
    }

    private void signOut() {
        BaseActivity.selectedMenuId = 0;
        SharedPrefManager.getInstance(this).logout();
        Intent intent = new Intent(this, SignInActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to a
        // signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
