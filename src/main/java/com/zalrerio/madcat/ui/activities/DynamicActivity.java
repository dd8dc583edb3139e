/*
 * Loads the page linked to the integer "related" intent extra and renders its "page_description"
 * HTML in a WebView inside the base activity's content frame. onCreate sends a single GET request
 * through the shared Volley queue, using the stored user's token. A failed request is only logged.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicActivity extends BaseActivity {

    private WebView contentWV;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---- Inflating layout to base activity content frame ----//
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = inflater.inflate(R.layout.activity_dynamic, null, false);
        contentFrame.addView(contentView, 0);

        contentWV = contentView.findViewById(R.id.dynamicWV1);

        // Defaults to 0 when the extra is missing, and that 0 is still sent as related_id.
        int relatedId = getIntent().getIntExtra("related",0);

        // Must be loaded before getDynamicContent, which reads its token.
        user = SharedPrefManager.getInstance(this).getUser();

        getDynamicContent(relatedId);
    }

    /**
     * A missing "page_description" yields an empty string and so a blank page. A JSONException
     * leaves the WebView unchanged.
     */
    private Response.Listener<String> contentListener = response -> {
        Log.i("VOLLEY", "response: " + response);
        try {
            JSONObject obj = new JSONObject(response);

            String content = obj.optString("page_description");

            contentWV.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Nothing is shown to the user on failure.
     */
    private Response.ErrorListener errorListener = error -> {
        Log.e("VOLLEY", "error: " + error.getMessage());
    };

    private void getDynamicContent(int relatedId) {
        String url_dynamic = "https://api.app.example/pages/view-page?related_id=" + relatedId
                + "&access-token=" + user.getToken();

        StringRequest contentRequest = new StringRequest(
                Request.Method.GET,
                url_dynamic,
                contentListener,
                errorListener);

        AppSingleton.getInstance(this).addToRequestQueue(contentRequest);
    }


}
