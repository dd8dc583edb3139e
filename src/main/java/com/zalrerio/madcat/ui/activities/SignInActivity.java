/*
 * Sign-in screen. It reads the stored language and last email, and goes straight to MainActivity
 * when a session is already stored. The sign-in button checks the fields in order and copies them
 * into EmailHolder and PasswordHolder, then signIn posts them with the client ID through the
 * shared Volley queue. signInListener treats a response without "message" as success: it builds a
 * User from "userinfo" and top-level fields, stores it through SharedPrefManager and opens
 * MainActivity. Otherwise, or on malformed JSON, it shows a login-failed alert, and errorListener
 * shows the network error's message.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.RestAPI;
import com.zalrerio.madcat.util.SharedPrefManager;
import com.zalrerio.madcat.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {

	private AutoCompleteTextView mEmailView;
	private EditText mPasswordView;
	/**
	 * Written by the sign-in click handler, then read later by getParams when the request body is
	 * built and by signInListener when the User is stored. They must hold the typed values before
	 * signIn runs.
	 */
	String EmailHolder, PasswordHolder;
	int salutation;
	/**
	 * langIntent holds the stored language code and is copied into the User on success.
	 */
	String state, volume, langIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		mEmailView = findViewById(R.id.email);
		mPasswordView = findViewById(R.id.password);

		// "en" is used when no language has been stored yet.
		langIntent = SharedPrefManager.getInstance(this).getSharedPref().getString(SharedPrefManager.KEY_LANGUAGE, "en");
		salutation = getIntent().getIntExtra("salutation", 0);
		state = getIntent().getStringExtra("state");
		volume = getIntent().getStringExtra("volume");

		mEmailView.setHint(MultiText.getString(this,"email_"));
		mPasswordView.setHint(MultiText.getString(this,"password_"));

		String email = SharedPrefManager.getInstance(this).getUserEmail();
		if(!email.isEmpty()) {
			mEmailView.setText(email);
		}

		// finish() only schedules the close, so the rest of onCreate still runs and sets up the
		// buttons even for a stored session.
		if (SharedPrefManager.getInstance(this).isLoggedIn()) {
			Log.i("SignIn", "onCreate() IS LOGGED IN");
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

		// SIGNUP
		Button signUp = findViewById(R.id.signup_button);
		signUp.setText(MultiText.getString(this,"register_"));

		signUp.setOnClickListener(view -> {
			startActivity(new Intent(this, RegisterActivity.class));
		});

		// FORGOT PASSWORD
		TextView forgotPass = findViewById(R.id.btn_forgot_password);
		forgotPass.setText(MultiText.getString(this,"forgot_password_"));

		forgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SignInActivity.this, ForgotPasswordActivity.class));
			}
		});

		// SIGNIN
		Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
		mEmailSignInButton.setText(MultiText.getString(this,"sign_in_"));

		mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sending Email, Password to signIn() user login function.
				EmailHolder = mEmailView.getText().toString();
				PasswordHolder = mPasswordView.getText().toString();

				// The checks run in order and the first failure stops the rest. For example, "abc"
				// is not empty but fails isValidEmail, so the error goes on the email field and
				// the password is not checked.
				if (TextUtils.isEmpty(EmailHolder)) {
					mEmailView.setError("Please enter your email address");
					mEmailView.requestFocus();
				} else if (!StringUtils.isValidEmail(EmailHolder)) {
					mEmailView.setError("Please enter a valid email address");
					mEmailView.requestFocus();
				} else if (TextUtils.isEmpty(PasswordHolder)) {
					mPasswordView.setError("Enter a password");
					mPasswordView.requestFocus();
				} else {
					signIn();
				}

			}
		});

	}

	// Checks that both the email and the password fields are filled in.
	private boolean CheckEditTextIsEmptyOrNot() {
		// Besides the check, this overwrites the holders that signIn sends.
		EmailHolder = mEmailView.getText().toString();
		PasswordHolder = mPasswordView.getText().toString();

		return !TextUtils.isEmpty(EmailHolder) && !TextUtils.isEmpty(PasswordHolder);
	}

	private void showAlertWith(String title, String message) {
		Log.i("SignIn", "showAlertWith() message: " + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Runs with the raw response body. The response is either accepted as a login or reported as
	 * failed through the same alert.
	 */
	private Response.Listener<String> signInListener = response -> {
		Log.i("SignIn", "UserLoginFunction() response received");
		try {
			JSONObject jsonObject = new JSONObject(response);
			// isNull is true when "message" is absent or JSON null, so any real message means
			// failure. For example, {"message":"Invalid"} gives the alert, while a body with
			// "userinfo" and "status" and no message goes on.
			if (jsonObject.isNull("message")) {
				// getJSONObject here and getString for "status" throw when the key is missing,
				// which lands in the catch and shows the alert. The opt calls instead fall back to
				// 0 or "".
				JSONObject userinfoObject = jsonObject.getJSONObject("userinfo");

				int vip_customer_id = userinfoObject.optInt("vip_customer_id");
				String userid = userinfoObject.optString("userID");
				String username = userinfoObject.optString("full_name");
				String token = jsonObject.optString("access_token");
				String status = jsonObject.getString("status");
				int type = jsonObject.optInt("Type");
				Log.i("USERLOG", "type = " + type);
				Log.i("USERLOG", "vip_customer_id = " + vip_customer_id);

				Log.i("SignIn", "UserLoginFunction() userid: " + userid + ", lang: " + langIntent);
				// The User combines response fields, the language read in onCreate and the email
				// and password the user typed.
				User user = new User(userid, username, token, langIntent, status, EmailHolder, PasswordHolder);
				user.setType(type);
				user.setVip_cust_id(vip_customer_id);
				SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);

				Intent intent = new Intent(SignInActivity.this, MainActivity.class);
				intent.putExtra("status", status);
				startActivity(intent);
				// Finishing removes sign-in from the back stack, so back from MainActivity does
				// not return here.
				finish();
			} else {
				showAlertWith("", MultiText.getString(this,"login_failed_"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			showAlertWith("", MultiText.getString(this,"login_failed_"));
		}
	};

	private Response.ErrorListener errorListener = error -> {
		Log.i("SignIn", "UserLoginFunction.onErrorResponse() error: " + error.getMessage());
		showAlertWith("", error.getMessage());
	};

	public void signIn() {
		// A form POST: Volley calls getParams when it builds the body, so the holders are read at
		// send time.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://auth.example/login", signInListener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("email", EmailHolder);
				params.put("password", PasswordHolder);
				params.put("clientID", RestAPI.CLIENT_ID);
				return params;
			}
		};
		AppSingleton.getInstance(SignInActivity.this).addToRequestQueue(stringRequest);
	}

}
