/*
 * Loads the portal's login page in a WebView with the stored user id appended to the URL. It also
 * exposes a script bridge named "AndroidFunction", through which the page stores or clears that id
 * and opens the other screens. The "userdetails" preferences are shared with register and
 * search_result: storeuserid writes the id that the next onCreate reads, and logoutwindow empties
 * it before opening search_result.
 */
package in.prileria.mainactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class login extends Activity {

	WebView myWebView;
	ProgressBar progressBar;
	Context context;
	MyJavaScriptInterface myJavaScriptInterface ;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 10, 10);

		SharedPreferences userDetails = getSharedPreferences("userdetails",
				MODE_PRIVATE);
		String search_text = userDetails.getString("last_search", "");
		String user_id = userDetails.getString("user_id", "");

		// With no stored id, the default "" leaves the URL ending in "/login/".
		String surl = "https://www.travel-portal.example/portal/index.php/android/login/"+user_id;
		
		myWebView = findViewById(R.id.webview02);
		myWebView.setWebViewClient(new myWebClient());
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(surl);

		MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);
		myWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");

		context = getApplicationContext();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to
		// the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}


	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("www.travel-portal.example".equalsIgnoreCase(uri.getHost())) {
				view.loadUrl(uri.buildUpon().scheme("https").build().toString());
			} else {
				try {
					// When no app handles the link, the exception is caught and the current page
					// stays.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
	}

	public class MyJavaScriptInterface {

		Context mContext;
		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * clear() removes every key first, so after this call only the two keys below remain, with
		 * the last search reset. commit() finishes the write before returning, so the id is stored
		 * by the time the page continues.
		 */
		@JavascriptInterface
		public void storeuserid(String userid)
		{
			SharedPreferences userDetails = getSharedPreferences("userdetails",MODE_PRIVATE);
			SharedPreferences.Editor editor = userDetails.edit();
			editor.clear();
			editor.putString("last_search", "");
			editor.putString("user_id", userid);
			editor.commit();
		}

		@JavascriptInterface
		public void loginwindow()
		{
			Intent myIntent = new Intent(login.this, login.class);
			startActivity(myIntent);

		}

		@JavascriptInterface
		public void registerwindow()
		{
			Intent myIntent = new Intent(login.this, register.class);
			startActivity(myIntent);
		}

		/**
		 * Stores "" for both keys, the same values read as defaults, so search_result opens with
		 * an empty search.
		 */
		@JavascriptInterface
		public void logoutwindow()
		{
			SharedPreferences userDetails = getSharedPreferences("userdetails",MODE_PRIVATE);
			SharedPreferences.Editor editor = userDetails.edit();
			editor.clear();
			editor.putString("last_search", "");
			editor.putString("user_id", "");
			editor.commit();
			Intent myIntent = new Intent(login.this, search_result.class);
			startActivity(myIntent);
		}

	}
}
