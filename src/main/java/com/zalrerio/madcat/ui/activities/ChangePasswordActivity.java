/*
 * Lets a signed-in user set a new password, drawing its form inside the parent activity's
 * contentFrame after super.onCreate has built the toolbar and drawer. Hint and label text come
 * from MultiText keys. Save checks both fields in a fixed order and, once they pass, posts them
 * with the user's token. A "Yes" or "Unauthorized" reply logs the user out and closes the screen.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.Constants;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;
import com.zalrerio.madcat.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    private EditText pw, retype;
    private Button save;
    private View contentView;
    private User user;
    private TextView change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        contentView = inflater.inflate( R.layout.activity_change_password, null, false );
        // Index 0 adds the form as the frame's first child, so any views already in contentFrame
        // are drawn above it.
        contentFrame.addView( contentView, 0);

        save = contentView.findViewById(R.id.reset_password);
        pw = contentView.findViewById(R.id.new_password);
        retype = contentView.findViewById(R.id.retype_password);
        change = contentView.findViewById(R.id.changeTV);

        // The user is read once here; its token builds the change-password URL.
        user = SharedPrefManager.getInstance(this).getUser();
        pw.setHint(MultiText.getString(this, "new_password_"));
        retype.setHint(MultiText.getString(this, "retype_password_"));
        change.setText(MultiText.getString(this, "change_password_"));
        save.setText(MultiText.getString(this, "reset_password_"));

        // Checks run in order and stop at the first failure, putting the error on the field that
        // failed and moving focus to it: empty password, invalid password, empty retype, length
        // below MIN_PWD_LEN, then mismatch.
        save.setOnClickListener(view -> {
            String password = pw.getText().toString().trim();
            String retypePassword = retype.getText().toString().trim();

            if (TextUtils.isEmpty(password)) {
                pw.setError(MultiText.getString(this, "min_password_err_"));
                pw.requestFocus();
                return;
            }

            if (!StringUtils.isValidPassword(password)) {
                pw.setError(MultiText.getString(this, "min_password_err_"));
                pw.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(retypePassword)) {
                retype.setError(MultiText.getString(this, "retype_password_not_match_"));
                retype.requestFocus();
                return;
            }

            if (password.length() < Constants.MIN_PWD_LEN) {
                pw.setError(MultiText.getString(this, "min_password_err_"));
                pw.requestFocus();
                return;
            }

            if (!password.equals(retypePassword)) {
                retype.setError(MultiText.getString(this, "retype_password_not_match_"));
                retype.requestFocus();
                return;
            }

            changePassword(password, retypePassword);
        });
    }

    private void changePassword(String pwd, String rtp) {
        // The token goes in the query string, while the two passwords go in the POST form body
        // built by getParams.
        String url = serverURL + "profile/change-password?access-token=" + user.getToken();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, changePswdListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("new_password", pwd);
                params.put("retype_password", rtp);
                return params;
            }
        };
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> changePswdListener = response -> {
        Log.i("VOLLEY", "response: " + response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only "Unauthorized" and "Yes" cause any action; any other message, or a body that is
            // not JSON, leaves the screen open with no feedback.
            if (jsonObject.optString("message").equalsIgnoreCase("Unauthorized")) {
                SharedPrefManager.getInstance(this).logout();
                finish();
            } else if (jsonObject.optString("message").equalsIgnoreCase("Yes")) {
                Toast.makeText(getApplicationContext(), "You changed the password", Toast.LENGTH_SHORT).show();
                // After a successful change the user is logged out and must sign in again with the
                // new password.
                SharedPrefManager.getInstance(this).logout();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * This listener belongs to this class and only shows the error. Unlike the parent's menu error
     * handler, it does not log the user out.
     */
    private Response.ErrorListener errorListener = error -> {
        Log.e("VOLLEY", "error: " + error.getMessage());
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    };
}
