/*
 * Shows the signed-in user's main screen: a points total and an expiring-points figure for one of
 * up to two accounts, a tab to switch between them, and menu tiles that open other activities.
 * onCreate first fills the views from values cached in SharedPrefManager. Then, if online and
 * logged in, it queues Volley requests whose listeners overwrite those views and refresh the
 * cache. Every listener except accountTwoListener logs the user out and finishes when the response
 * has a name of "Unauthorized". The callbacks share the view fields, token, lang and accountType,
 * and menu() is guarded by isMenuSet so its listeners are attached at most once.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
    /**
     * All are found in onCreate before any request is queued, so listeners can write to them;
     * expire and expireTV are reused by both tabs, so whichever expiry response arrives last
     * decides what they show.
     */
    private TextView expire,name, total, totalText, expireTV;
    private TabLayout accountTL;
    private User userSharedPref;
    private String token, lang;
    private View contentView;
    private RelativeLayout earn, myaccount;
    private ImageView pointsCircleIV;
    /**
     * Set to true inside menu(), so accountTypeListener only re-applies tile visibility instead of
     * binding the click listeners again.
     */
    private boolean isMenuSet = false;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    /**
     * Starts at 2, is replaced in onCreate by the cached value and later by accountTypeListener;
     * the value 2 selects the earn tile and any other value selects the profile tile.
     */
    private int accountType = 2;
    private int accountOnePts = 0;
    private int accountTwoPts = 0;

    /**
     * Recolours the points widgets for the chosen account and refreshes its figures, fetching them
     * when online and reading the cached expiry when offline.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Log.i("TAB", tab.getText().toString());
            // Only these two literal labels select the account one branch; a tab whose text is
            // neither, whatever it says, falls through to the account two branch.
            if (tab.getText().equals("Account 1") || tab.getText().equals("Akaun 1")) {
                total.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                totalText.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                pointsCircleIV.setImageResource(R.drawable.circle_empty_with_border_1);
                expire.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                expireTV.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));

                if (isConnected()) {
                    fetchAccountOnePts();
                    pointExpire();
                } else {
                    String ptsExp = SharedPrefManager.getInstance(MainActivity.this).getAcctOneTotalExpPoints();
                    expire.setText(ptsExp);
                }
            } else {
                total.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.account2Color));
                totalText.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.account2Color));
                pointsCircleIV.setImageResource(R.drawable.circle_empty_with_border_2);
                expire.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.account2Color));
                expireTV.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.account2Color));

                if (isConnected()) {
                    fetchAccountTwo();
                    fetchAcctTwoPtsExpiring();
                } else {
                    String ptsExp = SharedPrefManager.getInstance(MainActivity.this).getAcctTwoTotalExpPoints();
                    expire.setText(ptsExp);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            Log.i("TAB", tab.getText().toString());
        }
    };


    /**
     * Parses account2point into accountTwoPts and shows it as the total; the expiry view for
     * account two is filled separately by ptsTwoExpDateListener.
     */
    private Response.Listener<String> accountTwoListener = s -> {
        Log.i("VOLLEY", s);
        try {
            JSONObject jobj = new JSONObject(s);

            // optString returns an empty string for a missing key, and parsing that throws
            // NumberFormatException, which is caught with JSONException and leaves the total as
            // it is.
            accountTwoPts = Integer.parseInt(jobj.optString("account2point"));

            total.setText(accountTwoPts + "");
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    };


    /**
     * Reads the account type, caches it, then builds the menu or re-applies tile visibility from
     * the possibly updated accountType.
     */
    private Response.Listener<String> accountTypeListener = s -> {
        Log.i("MainActivity", "fetchAccountType() response: " + s);
        try {
            JSONObject jobj = new JSONObject(s);

            String str = jobj.optString("name");
            // optString gives an empty string when name is absent, so only an explicit
            // "Unauthorized" (in any case) ends the session here.
            if (str.equalsIgnoreCase("Unauthorized")) {
                SharedPrefManager.getInstance(MainActivity.this).logout();
                finish();
            } else {
                // For example "type":"1" sets accountType to 1 and saves it, so the next onCreate
                // starts with the profile tile; a non-numeric type leaves both the field and the
                // cache unchanged.
                if (jobj.has("type")) {
                    Log.i("MainActivity", "fetchAccountType() type not null");
                    String type = jobj.optString("type");
                    Log.i("MainActivity", "fetchAccountType() type: "  + type);
                    try {
                        accountType = Integer.parseInt(type);
                        SharedPrefManager.getInstance(this).saveAccountType(accountType);
                    } catch (NumberFormatException e) {
                        Log.i("MainActivity", "fetchAccountType() Could not parse: " + e);
                    }
                } else if (jobj.has("message")) {
                    String msg = jobj.optString("message");
                    Log.i("MainActivity", "fetchAccountType() msg: " + msg);
                }
                Log.i("MainActivity", "fetchAccountType() accountType: " + accountType);
                // Re-applying visibility uses the same accountType rule as menu(), so a type that
                // changed on the server takes effect without rebuilding the tiles.
                if (!isMenuSet)
                    menu();
                else {
                    if (accountType == 2) {
                        earn.setVisibility(View.VISIBLE);
                        myaccount.setVisibility(View.GONE);
                    } else {
                        earn.setVisibility(View.GONE);
                        myaccount.setVisibility(View.VISIBLE);
                    }
                    // As in menu(), the user type has the last word on earn.
                    earn.setVisibility(userSharedPref.getType() == 5 ? View.VISIBLE : View.GONE);
                }
            }
        } catch (JSONException e) {}
    };


    /**
     * Shows account1point in the total, but caches totalavailablepoint, which onCreate displays on
     * the next start before any response arrives.
     */
    private Response.Listener<String> accountOnePointsListener = s -> {
        Log.i("MainActivity", "totalPoint() response: " + s);
        try {
            JSONObject jobj = new JSONObject(s);
            String str = jobj.optString("name");
            if (str.equalsIgnoreCase("Unauthorized")) {
                SharedPrefManager.getInstance(this).logout();
                finish();
            } else {
                if (jobj.has("account1point")) {
                    String availPoints = jobj.optString("totalavailablepoint");
                    String acct1Pts = jobj.optString("account1point");
                    total.setText(acct1Pts);
                    Log.i("MainActivity","totalPoint() availpoints: " + availPoints);
                    SharedPrefManager.getInstance(this).saveTotalAvailPoints(availPoints);
                } else if (jobj.has("message")){
                    String msg = jobj.optString("message");
                    total.setText(msg);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };


    /**
     * Fills the account one expiry figure and its label from the response and caches the figure
     * for offline tab switches.
     */
    private Response.Listener<String> ptsExpDateListener = s -> {
        Log.i("MainActivity", "pointExpire() response: " + s);
        try {
            JSONObject jobj = new JSONObject(s);

            String str = jobj.optString("name");
            if (str.equalsIgnoreCase("Unauthorized")) {
                SharedPrefManager.getInstance(this).logout();
                finish();
            } else {
                if (jobj.has("total_expiry_account_one")) {
                    String msg = jobj.optString("message");
                    String ptsExpire = jobj.optString("total_expiry_account_one");
                    expire.setText(ptsExpire);
                    expireTV.setText(msg);
                    SharedPrefManager.getInstance(this).saveAcctOneTotalExpPoints(ptsExpire);
                } else {
                    expire.setText("0");
                }
            }
        } catch (JSONException e) {
            // A body that is not JSON is shown as is in the expiry view.
            expire.setText(s);
        }
    };


    /**
     * Same handling as ptsExpDateListener, but for account two and its own cache entry, so offline
     * switching to either tab restores that tab's figure.
     */
    private Response.Listener<String> ptsTwoExpDateListener = s -> {
        Log.i("MainActivity", "fetchAcctTwoPtsExpiring() response: " + s);
        try {
            JSONObject jobj = new JSONObject(s);

            String str = jobj.optString("name");
            if (str.equalsIgnoreCase("Unauthorized")) {
                SharedPrefManager.getInstance(this).logout();
                finish();
            } else {
                if (jobj.has("total_expiry_account_two")) {
                    String msg = jobj.optString("message");
                    String ptsExpire = jobj.optString("total_expiry_account_two");
                    expire.setText(ptsExpire);
                    expireTV.setText(msg);
                    SharedPrefManager.getInstance(this).saveAcctTwoTotalExpPoints(ptsExpire);
                } else {
                    expire.setText("0");
                }
            }
        } catch (JSONException e) {
            expire.setText(s);
        }
    };


    /**
     * Errors are only logged, so the views keep the cached or last received values; concatenating
     * with an empty string turns a null message into the text "null".
     */
    private Response.ErrorListener errorListener = e -> Log.e("VOLLEY", e.getMessage() + "");


    /**
     * Builds the screen from the cache, then queues refresh requests if online; the tabs are added
     * last, after the menu exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout is placed first in contentFrame, and all later view lookups go
        // through contentView rather than the activity.
        contentView = inflater.inflate(R.layout.app_bar_main, null, false);
        contentFrame.addView(contentView, 0);

        mTitle = mDrawerTitle = getTitle();


        // Zero here; the menu tiles set 101 or 102 when tapped.
        selectedMenuId = 0;

        userSharedPref = SharedPrefManager.getInstance(this).getUser();
        token = userSharedPref.getToken();
        lang = userSharedPref.getLang();

        Log.i("MainActivity", "onCreate() token loaded: " + (token != null));
        Log.i("MainActivity", "onCreate() ID: " + userSharedPref.getId());
        Log.i("MainActivity", "onCreate() user's name: " + userSharedPref.getUsername());


        // The cached type decides the tiles that menu() shows until accountTypeListener returns.
        accountType = SharedPrefManager.getInstance(this).getAccountType();

        pointsCircleIV = contentView.findViewById(R.id.mainIV1);

        total = contentView.findViewById(R.id.total);
        totalText = contentView.findViewById(R.id.totalText);
        expire = contentView.findViewById(R.id.expire);
        expireTV = contentView.findViewById(R.id.expireTV);

        accountTL = contentView.findViewById(R.id.mainTL1);


        // Cached values are displayed right away so the screen has figures before responses arrive
        // or when offline.
        String availPoints = SharedPrefManager.getInstance(this).getTotalAvailPoints();
        String ptsExp = SharedPrefManager.getInstance(this).getAcctOneTotalExpPoints();

        Log.i("MainActivity", "onCreate() availpoints: " + availPoints + ", exp points: " + ptsExp + ", accountType: " + accountType);

        total.setText(availPoints);
        expire.setText(ptsExp);

        // The requests run asynchronously, so menu() at the end of this branch runs before any of
        // their listeners and uses the cached accountType.
        if (isConnected()) {
            Log.i("MainActivity", "onCreate() IS ONLINE");
            if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                Log.i("MainActivity", "onCreate() TOKEN OK, PROCEED");
                dialog();
                fetchAccountType();
                text();
                fetchAccountOnePts();
                pointExpire();
                menu();
            }
        } else {
            Log.i("MainActivity", "onCreate() IS OFFLINE");
            Toast.makeText(getApplicationContext(), "You have no Internet connection", Toast.LENGTH_LONG).show();
            // Offline, only the labels and menu are set up from cached data; no request is queued.
            if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                Log.i("MainActivity", "onCreate() TOKEN OK, PROCEED");
                text();
                menu();
            }
        }

        // A user of type 5 is shown a notice dialog on every creation of this screen.
        if (userSharedPref.getType() == 5)
            showAlertWith(MultiText.getString(this, "notice_"), MultiText.getString(this, "indirect_message_"));

        setupTabs();
    }


    /**
     * Binds the three tiles' labels and click handlers, then sets tile visibility; the guard makes
     * repeated calls do nothing.
     */
    private void menu() {
        if (isMenuSet)
            return;


        RelativeLayout reward = contentView.findViewById(R.id.reward);
        // Records the chosen menu entry and its title in the shared fields before starting the
        // activity in a new task.
        reward.setOnClickListener(v -> {
            selectedMenuId = 101;
            menuTitle = MultiText.getString(this, "reward_gallery_");

            Intent intent = new Intent(this, RewardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        ((TextView) contentView.findViewById(R.id.rewardTV)).setText(MultiText.getString(this, "reward_gallery_"));


        earn = contentView.findViewById(R.id.earn);
        earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this tile and the profile tile record the same menu id, 102.
                selectedMenuId = 102;
                menuTitle = MultiText.getString(MainActivity.this, "snap_earn_");

                Intent intent = new Intent(MainActivity.this, ReceiptActivity.class);
                startActivity(intent);
            }
        });
        ((TextView) contentView.findViewById(R.id.earnTV)).setText(MultiText.getString(this, "snap_earn_"));


        myaccount = contentView.findViewById(R.id.myaccount);
        myaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMenuId = 102;
                menuTitle = MultiText.getString(MainActivity.this, "view_my_profile_");

                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        ((TextView) contentView.findViewById(R.id.profileTV)).setText(MultiText.getString(this, "view_my_profile_"));

        // Earn visibility is set twice: first by accountType, then overridden by the user type, so
        // only myaccount depends on accountType. For example accountType 2 with user type 1 leaves
        // both earn and myaccount hidden.
        isMenuSet = true;
        if (accountType == 2) {
            earn.setVisibility(View.VISIBLE);
            myaccount.setVisibility(View.GONE);
        } else {
            earn.setVisibility(View.GONE);
            myaccount.setVisibility(View.VISIBLE);
        }


        Log.i("USER", "type = " + userSharedPref.getType());
        if (userSharedPref.getType() == 5) {
            earn.setVisibility(View.VISIBLE);
            earn.setClickable(true);
        } else {
            earn.setVisibility(View.GONE);
            earn.setClickable(false);
        }
    }


    /**
     * Adds the account one tab always and the account two tab only for user type 1.
     */
    private void setupTabs() {
        String acct1Str = MultiText.getString(this, "account_1_");
        String acct2Str = MultiText.getString(this, "account_2_");

        TabLayout.Tab tab1 = accountTL.newTab().setText(acct1Str);
        TabLayout.Tab tab2 = accountTL.newTab().setText(acct2Str);
        accountTL.addTab(tab1);
        if (userSharedPref.getType() == 1) {
            accountTL.addTab(tab2);
        }
        // Attached after the tabs are added, so the automatic selection of the first tab does not
        // trigger it; onCreate has already fetched account one's figures.
        accountTL.addOnTabSelectedListener(tabListener);
    }


    /**
     * GET for account one's expiring points; token and lang are passed in the query string.
     */
    private void pointExpire() {
        String URL = "https://api.rewards-service.example" + "/profile/point-expiring?access-token=" + token + "&lang=" + lang;
        StringRequest request = new StringRequest(Request.Method.GET, URL, ptsExpDateListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * GET for account one's points, identified by both the token and the cached user id.
     */
    private void fetchAccountOnePts() {
        Log.i("MainActivity", "totalPoint() userID: " + userSharedPref.getId());
        String URL = "https://api.rewards-service.example" + "/profile/total-available-point?access-token=" + token + "&userID=" + userSharedPref.getId();
        StringRequest request = new StringRequest(Request.Method.GET, URL, accountOnePointsListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * GET for the account type, handled by accountTypeListener.
     */
    private void fetchAccountType() {
        Log.i("MainActivity", "fetchAccountType()");
        String URL = "https://api.rewards-service.example" + "/profile/type?access-token=" + token;
        StringRequest request = new StringRequest(Request.Method.GET, URL, accountTypeListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Sets the localized labels and the user's name; the expiry label gets the current four-digit
     * year appended directly after its text.
     */
    private void text() {
        Log.i("MainActivity", "text() userSharedPref.getUsername(): " + userSharedPref.getUsername());
        ((TextView) contentView.findViewById(R.id.welTV)).setText(MultiText.getString(this, "welcome_"));
        ((TextView) contentView.findViewById(R.id.totalText)).setText(MultiText.getString(this, "total_available_point_"));
        // This local shadows the expireTV field but finds the same view.
        TextView expireTV = contentView.findViewById(R.id.expireTV);
        String year = new SimpleDateFormat("yyyy").format(new Date());
        expireTV.setText(MultiText.getString(this, "point_expiring_") + year);

        name = contentView.findViewById(R.id.name);
        name.setText(userSharedPref.getUsername());
    }


    // message box on load
    private void dialog() {

        // Fetches an announcement and shows it in a dialog; unlike the other requests, this URL is
        // built from serverURL.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        StringRequest request = new StringRequest(Request.Method.GET, serverURL + "profile/announcement?access-token=" + token + "&lang=" + userSharedPref.getLang(),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jobj = new JSONObject(s);

                            String str = jobj.optString("name");
                            if (str.equalsIgnoreCase("Unauthorized")) {
                                SharedPrefManager.getInstance(MainActivity.this).logout();
                                finish();
                            } else {
                                builder.setTitle("MESSAGE BOX");
                                String msg = jobj.optString("message");
                                // Nothing is shown when the message is missing, empty or the word
                                // "empty" in any case.
                                if  (!msg.isEmpty() && !msg.equalsIgnoreCase("empty")) {
                                    builder.setMessage(msg);

                                    builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    Log.i("MainActivity", "dialog() msg empty: " + msg);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Failures surface as a short toast with the error message, not as a
                        // dialog.
                        Toast.makeText(MainActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        AppSingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Account two's total is requested with POST, with the user id and token in the query string
     * and no body.
     */
    private void fetchAccountTwo() {
        String URL = "https://api.rewards-service.example" + "/profile/account-two?userID=" + userSharedPref.getId() + "&access-token=" + token;
        StringRequest request = new StringRequest(Request.Method.POST, URL, accountTwoListener, errorListener);

        AppSingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * GET for account two's expiring points, handled by ptsTwoExpDateListener.
     */
    private void fetchAcctTwoPtsExpiring() {
        String URL = "https://api.rewards-service.example" +  "/profile/point-expiring-account-two?access-token=" + token + "&lang=" + lang;
        StringRequest request = new StringRequest(Request.Method.GET, URL, ptsTwoExpDateListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Shows a dialog with the given title and message and a single button that dismisses it.
     */
    private void showAlertWith(String title, String message) {
        Log.i("SignIn", "showAlertWith() message: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
