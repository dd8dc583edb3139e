/*
 * Shows a web page inside BaseActivity's content frame. It inflates a layout holding a WebView,
 * turns on JavaScript and loads a login URL that carries the stored user's token, so the page
 * opens signed in. Page errors from either onReceivedError overload end in a short toast, and SSL
 * errors cancel the load. The back key steps back through the WebView's history before falling
 * through to normal back handling.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.util.SharedPrefManager;

public class RewardActivity extends BaseActivity {

	private WebView mWebview;
	private User user = SharedPrefManager.getInstance(this).getUser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_reward, null, false);
		// Index 0 places this content first in contentFrame, ahead of any child the frame already
		// holds.
		contentFrame.addView(contentView, 0);

		String langIntent = user.getLang();
		mWebview  = contentView.findViewById(R.id.webview);
		mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript

		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(RewardActivity.this, description, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				// Redirect to the deprecated overload
				onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load, so a page with a certificate problem is never shown.
				handler.cancel();

			}
		});
		String apiUrl = "https://portal.example/site/app-login?token="+user.getToken();
		Log.i("Reward", "api url: "+apiUrl.substring(0, apiUrl.indexOf('?')));
		mWebview .loadUrl(apiUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back a page while the WebView has history; on its first page the key reaches
		// the activity and closes it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview .canGoBack()) {
			mWebview .goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
