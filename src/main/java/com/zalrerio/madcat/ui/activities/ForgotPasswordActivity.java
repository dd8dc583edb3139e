/*
 * Checks the typed email when the button is clicked. If it passes, the email and the client id go
 * to the forgot-password endpoint through the shared Volley queue. Either the reply's message or
 * the network error's message then shows in a dialog with one close button. Each valid click sends
 * its own request.
 */
package com.zalrerio.madcat.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.RestAPI;
import com.zalrerio.madcat.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the email to the backend's forgot-password call and shows its answer in a dialog.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText mEmailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mEmailView = findViewById(R.id.email);
        mEmailView.setHint(MultiText.getString(this, "email_"));
        ((TextView) findViewById(R.id.changeTV)).setText(MultiText.getString(this, "forgot_password_"));

        Button send = findViewById(R.id.reset_password);
        send.setText(MultiText.getString(this, "reset_password_"));
        send.setOnClickListener(v -> {
            // Trimmed first, so input of only spaces counts as empty, and surrounding spaces never
            // reach the server.
            String email = mEmailView.getText().toString().trim();
            // Emptiness is checked before format, so an empty field gets its own message. In
            // either failure case the field takes focus and nothing is sent.
            if (TextUtils.isEmpty(email)) {
                mEmailView.setError("Please enter your email address");
                mEmailView.requestFocus();
            } else if (!StringUtils.isValidEmail(email)) {
                mEmailView.setError("Please enter a valid email address");
                mEmailView.requestFocus();
            } else {
                sendEmail(email);
            }
        });
    }

    private void sendEmail(String email) {
        // Volley form-encodes the map that getParams returns as the POST body. The email is the
        // value captured from the click.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RestAPI.ACCOUNT_FORGOT_PWD, forgotListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("clientID", RestAPI.CLIENT_ID);
                return params;
            }
        };
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> forgotListener = response -> {
        Log.i("ForgotPassword", "response: " + response);
        try {
            // A reply without a message field still opens a dialog, holding optString's default
            // text. A body that is not JSON opens no dialog and only prints the stack trace.
            showAlertWith(new JSONObject(response).optString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Shows the message that the Volley error itself carries; the server's response body is not
     * read here.
     */
    private Response.ErrorListener errorListener = error -> showAlertWith(error.getMessage());

    private void showAlertWith(String message) {
        // Each call builds a new dialog. CLOSE only dismisses it, so the screen stays open for
        // another try.
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(message)
                .setNegativeButton("CLOSE", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
