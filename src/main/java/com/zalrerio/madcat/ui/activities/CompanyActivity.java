/*
 * Shows one content page, chosen by the "menuId" intent extra, in a WebView placed inside the base
 * activity's content frame. When a ping succeeds, it requests the page through the shared Volley
 * queue. The returned HTML gets a small style header, is rendered, and is saved through
 * SharedPrefManager under the same menu id. When the ping fails, that saved copy is rendered
 * instead. A response whose "name" is "Unauthorized" logs the user out and closes the screen.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Comp;
import com.zalrerio.madcat.model.Title;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.Constants;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends BaseActivity {

    private Title title;
    private User user;

    private String menuId, menuTitle, lang;

    private WebView webview;

    private TextView name;

    private NavigationView navigationView;

    /**
     * Title and user are read from stored preferences when the activity is constructed, before
     * onCreate runs. onCreate reads the user's language and fetchCompanyInfo reads its token, so
     * both depend on this user being present.
     */
    public CompanyActivity() {
        title = SharedPrefManager.getInstance(this).getTitle();
        user = SharedPrefManager.getInstance(this).getUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---- Inflating layout to base activity content frame ----//
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = inflater.inflate(R.layout.activity_company, null, false);
        // Inserted as the first child of contentFrame, so the page sits beneath any children the
        // base layout already added there.
        contentFrame.addView(contentView, 0);

        webview = contentView.findViewById(R.id.web_view_company);

        lang = user.getLang();

        menuTitle = getIntent().getStringExtra("menuTitle");
        // menuId serves as both the id sent to the server and the key for the saved copy, so the
        // offline lookup finds exactly what the online path stored for the same menu entry.
        menuId = getIntent().getStringExtra("menuId");


        // Reachability is decided by a single ping. A nonzero exit, no exit within 3 s, an
        // IOException or an interrupt all count as offline and lead to the stored copy.
        if (isOnline()) {
            fetchCompanyInfo();
        } else {
            // Offline: show the cached copy of the page
            Comp comp = SharedPrefManager.getInstance(this).getCMSPage(menuId);

            Log.i("Company", "onCreate() menuId: "+menuId+", menuTitle: "+comp.getTitle());
            Log.i("Company", "onCreate() content: "+comp.getDesc());

            setTitle(comp.getTitle());
            webview.setHorizontalScrollBarEnabled(true);
            webview.setVerticalScrollBarEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            // Unlike the online path, JavaScript and zoom are left at WebView defaults here, and
            // only the scroll bars and overview mode are set.
            webview.loadDataWithBaseURL(null, comp.getDesc(), "text/html", "UTF-8", null);

        }
    }

    /**
     * Waits at most 3 s for the ping process, so a slow network can't freeze the screen, then ends
     * it. Returns true only for exit code 0 within that time.
     */
    private boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec(Constants.pingCommand());
            boolean exited = ipProcess.waitFor(3, TimeUnit.SECONDS);
            ipProcess.destroy();
            return (exited && ipProcess.exitValue() == 0);
        }
        catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        return false;
    }


    /**
     * Volley delivers this callback on the main thread, so the WebView can be touched directly.
     * optString returns an empty string for a missing key, so a reply without "name" is treated as
     * a page.
     */
    private Response.Listener<String> companyInfoListener = response -> {
        Log.i("VOLLEY", "response: "+response);

        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optString("name").equalsIgnoreCase("Unauthorized")) {
                SharedPrefManager.getInstance(CompanyActivity.this).logout();
                finish();
            } else {
                String title = obj.optString("page_title");
                // The style header becomes part of the stored content, so the offline path renders
                // with the same layout rules without adding it again.
                String content = "<head><style>div { max-width: 100%; height: auto; }; h1 {float:left; width: 100%}</style></head>" + obj.optString("page_description");

                webview.getSettings().setJavaScriptEnabled(true);
                webview.setHorizontalScrollBarEnabled(false);
                webview.setVerticalScrollBarEnabled(true);
                webview.getSettings().setLoadWithOverviewMode(true);
                webview.getSettings().setUseWideViewPort(false);
                webview.getSettings().setSupportZoom(true);

                // Built-in zoom with the on-screen controls hidden gives pinch zoom without zoom
                // buttons.
                webview.getSettings().setBuiltInZoomControls(true);
                webview.getSettings().setDisplayZoomControls(false);
                webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webview.setScrollbarFadingEnabled(false);

                webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

                // The saved content already includes the style header, so the next offline visit
                // to this menuId shows what was rendered here.
                SharedPrefManager.getInstance(getApplicationContext()).saveCMS(menuId, title, content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    };

    /**
     * Shows the Volley error message as a toast and keeps the screen open, which leaves the
     * WebView empty for this visit.
     */
    private Response.ErrorListener errorListener = error -> {
        Log.e("VOLLEY", "error "+error.getMessage());
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

    };



    private void fetchCompanyInfo() {

        // The token and menuId are concatenated into the query string as they are.
        String url_id = "https://api.app.example/pages/view-page?access-token=" + user.getToken()+ "&id=" + menuId;

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url_id,
                companyInfoListener,
                errorListener);

        // Queued on the app-wide request queue, which later calls companyInfoListener or
        // errorListener.
        AppSingleton.getInstance(CompanyActivity.this).addToRequestQueue(request);

    }


}
