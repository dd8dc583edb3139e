/*
 * Handles new-account signup. The screen fills two spinners from server lists, checks the typed
 * fields and posts them to the signup endpoint. A user who is already logged in is sent straight
 * to MainActivity. Each spinner list starts with a placeholder entry, and server entries are
 * appended after it. The Volley listeners then replace the spinner adapters once data arrives.
 * salutIds runs in step with the salutation entries, shifted by one, and the selection listener
 * reads it to pick the id that registerUser later sends. A dialog reports the server's reply, and
 * success leads to SignInActivity.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.RestAPI;
import com.zalrerio.madcat.util.SharedPrefManager;
import com.zalrerio.madcat.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private Spinner salutSp, volumeSp;
    private EditText signupInputName, company, email, phone, signupInputPassword, retype, address, postcode, grade, city, cidb;
    private Button btnSignUp;
    private CheckBox checkbox;
    private TextView tncTV;

    private String salutation;
    private ArrayList<String> salutationList;

    private String volumes;
    private ArrayList<String> volumeList;

    private int val_salut, val_vol;
    // The server ids of the salutations, in list order after the placeholder.
    private ArrayList<Integer> salutIds = new ArrayList<>();

    /**
     * Base address only; loadVolData appends the clientID query before requesting it.
     */
    String URL_vol = "https://api.loyalty-portal.example/login/account-type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        //if the user is already logged in we will directly start the main activity
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        salutSp = findViewById(R.id.salut);

        signupInputName = findViewById(R.id.name);
        company = findViewById(R.id.company);
        email = findViewById(R.id.ic);
        phone = findViewById(R.id.phone);
        volumeSp = findViewById(R.id.volume);
        signupInputPassword = findViewById(R.id.password);
        retype = findViewById(R.id.retype);

        btnSignUp = findViewById(R.id.email_register_button);
        checkbox = findViewById(R.id.tncCheckBox);
        tncTV = findViewById(R.id.tncTV);

        // Set Hint
        signupInputName.setHint(MultiText.getString(this, "full_name_"));
        // The email address is typed into the layout's ic field.
        email.setHint(MultiText.getString(this, "email_"));
        phone.setHint(MultiText.getString(this, "phone_no_"));
        signupInputPassword.setHint(MultiText.getString(this, "password_"));
        retype.setHint(MultiText.getString(this, "retype_password_"));
        company.setHint(MultiText.getString(this, "company_name_"));

        //Set Button
        btnSignUp.setText(MultiText.getString(this, "register_"));

        //Set Text
        tncTV.setText(MultiText.getString(this, "tnc_checkbox_"));

        salutationList = new ArrayList<>();
        // Position 0 holds this prompt text, which is why server salutations start at position 1.
        salutationList.add(MultiText.getString(this,"salutation_"));

        volumeList = new ArrayList<>();
        volumeList.add(MultiText.getString(this,"account_type_"));

        // Offline, the spinner shows only the placeholder. Online, both lists are requested and
        // their listeners install new adapters when the responses arrive.
        if (!isConnected()) {
            salutSp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, salutationList));
        } else {
            loadSalutData();
            loadVolData(URL_vol);
        }

        // Both branches give the volume spinner a placeholder-only adapter at once; volListener
        // later swaps in one holding the loaded types.
        if (!isConnected()) {
            volumeSp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, volumeList));
        } else {
            volumeSp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, volumeList));
        }

        salutSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // salutation keeps the displayed text. The signup request sends val_salut, the id
                // of the chosen entry.
                salutation = salutSp.getItemAtPosition(position).toString();
                // Position 0 is the placeholder and has no id. For example, position 2 reads
                // salutIds.get(1), the id of the second salutation from the server.
                if (position > 0) {
                    val_salut = salutIds.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        volumeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                volumes = volumeSp.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set Listener
        btnSignUp.setOnClickListener(v -> {
            // Registration runs only with the terms box ticked; otherwise a toast is shown and no
            // request is made.
            if (checkbox.isChecked()) {
                registerUser();
            }
            else {
                Toast.makeText(this,R.string.please_read_and_fully_understand_the_terms_and_conditions_before_clicking_the_check_box_en, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void loadVolData(String url) {
        // The clientID must match the clientID sent in the signup parameters.
        String volumeURL = url + "?clientID=" + RestAPI.CLIENT_ID;
        Log.i("URL", "url: " + volumeURL);

        // volListener and errorListener are field initializers, so they are already set when
        // onCreate calls this.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, volumeURL, volListener, errorListener);

        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void loadSalutData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.loyalty-portal.example/lists/salutation", salutListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> salutListener = response -> {
        try {
            JSONArray jsonArray = new JSONArray(response);

            String salutation;
            int salut_val;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                salutation = jsonObject.optString("name");
                // optInt yields 0 when salutation_id is missing or not numeric.
                salut_val = jsonObject.optInt("salutation_id");

                val_salut = salut_val;
                // salutIds and salutationList grow together, so spinner position i+1 always maps
                // to salutIds.get(i).
                salutIds.add(salut_val);
                salutationList.add(salutation);
            }

            // A new adapter over the now longer list; the spinner selection falls back to the
            // first entry.
            salutSp.setAdapter(new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_spinner_dropdown_item, salutationList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    private Response.Listener<String> volListener = response -> {
        try {
            JSONArray jsonArray = new JSONArray(response);

            String tName;
            int tier_id;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                tName = jsonObject.optString("name");
                // optInt gives 0 for a missing tier_id.
                tier_id = jsonObject.optInt("tier_id");

                val_vol = tier_id;
                volumeList.add(tName);
            }

            volumeSp.setAdapter(new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_spinner_dropdown_item, volumeList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };


    /**
     * Fields are checked in order name, email, phone, password, retype. The first failure sets an
     * error on that field, focuses it, and stops without sending anything.
     */
    private void registerUser() {
        // The salutation id is captured when the button is pressed, so a later spinner change does
        // not affect this request.
        final int salut_id = val_salut;
        final String name = signupInputName.getText().toString().trim();
        final String compName = company.getText().toString().trim();
        final String mail = email.getText().toString().trim();
        final String number = phone.getText().toString().trim();
        final String password = signupInputPassword.getText().toString().trim();
        final String retypePass = retype.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            // show error
            signupInputName.setError("Please enter your name");
            signupInputName.requestFocus();
            return;
        } else if (!StringUtils.isValidName(name)) {
            signupInputName.setError("Your name must not contain digits");
            signupInputName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mail)) {
            // show error
            email.setError("Please enter your email address");
            email.requestFocus();
            return;
        } else if (!StringUtils.isValidEmail(mail)) {
            email.setError("Please enter a valid email address");
            email.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(number)) {
            // show error
            phone.setError("Please enter your mobile number");
            phone.requestFocus();
            return;
        } else if (!StringUtils.isValidPhoneNo(number)) {
            phone.setError("Please enter a valid mobile number");
            phone.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            // show error
            signupInputPassword.setError("Enter a password");
            signupInputPassword.requestFocus();
            return;
        } else if (!StringUtils.isValidPassword(password)) {
            signupInputPassword.setError("Your password must be 6-12 characters long");
            signupInputPassword.requestFocus();
            return;
        }

        // Both values are trimmed before comparing, so spaces around either one do not cause a
        // mismatch.
        if (!retypePass.equals(password)) {
            retype.setError("The retype password does not match the password");
            retype.requestFocus();
            return;
        }

        // For a POST, Volley sends the getParams map as a form-encoded body. The company name has
        // no check and is sent even when empty.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.loyalty-portal.example/login/signup", registerListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientID", RestAPI.CLIENT_ID);
                params.put("salutation", String.valueOf(salut_id));
                params.put("full_name", name);
                params.put("company_name", compName);
                params.put("email", mail);
                params.put("mobile_no", number);
                params.put("password", password);
                return params;
            }
        };

        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> registerListener = response -> {
        Log.i("registerUser()", "onResponse() response: " + response);

        try {
            // The builder is created before parsing, so a response that is not JSON ends in the
            // catch with no dialog shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            JSONObject obj = new JSONObject(response);

            String successMsg = obj.optString("message");
            // Success is recognised only when message equals "true", ignoring case; any other
            // message is shown to the user as the error text.
            if (successMsg.equalsIgnoreCase("true")) {
                builder.setTitle("");
                builder.setMessage(getString(R.string.registered_en));
                builder.setNegativeButton("Close", (dialog, which) -> {
                    dialog.dismiss();
                    // Opens sign-in and finishes this screen, so Back does not return to the
                    // filled-in form.
                    startActivity(new Intent(this, SignInActivity.class));
                    finish();

                });
                builder.show();
            } else {
                // getString throws when message is missing. optString has already given "" in that
                // case, so a reply without message shows no dialog.
                String errorMsg = obj.getString("message");
                Log.i("registerUser()", "onResponse() errorMsg: " + errorMsg);

                builder.setTitle("");
                builder.setMessage(errorMsg);
                builder.setNegativeButton("Close", (dialog, which) -> {
                    dialog.dismiss();

                });
                builder.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Shared by the salutation, account-type and signup requests, so any of their failures opens
     * the same alert.
     */
    private Response.ErrorListener errorListener = error -> {
        Log.i("Register", "registerUser().onErrorResponse() error: " + error.getMessage());
        showAlertWith("", error.getMessage());
    };

    private void showAlertWith(String title, String message) {
        Log.i("Register", "showAlertWith() message: " + message);

        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("Close", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null with no network, which counts as offline; a network
        // that is still connecting counts as connected.
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }
}
