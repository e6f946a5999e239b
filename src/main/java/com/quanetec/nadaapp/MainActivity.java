/*
 * Hosts a WebView that shows a content page with a JavaScript bridge named Android, hands push
 * JSON to that page as the URL fragment, and keeps the page current through Update. At creation it
 * loads the page, listens for the push broadcast and starts a version check. remoteStatus hears
 * the check's result and starts a download only for a newer version. downloadComplete then stores
 * that version and reloads the page. _remoteVersion carries the version from remoteStatus to
 * downloadComplete, and each scope's version lives in this activity's private preferences.
 */
package com.quanetec.nadaapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.File;

public class MainActivity extends Activity implements AsyncTaskInterface
	{
	private static final String _scope = "content";
	private static final String _pageFile = "index.html";
	int _remoteVersion;
	WebView _webView;
	/**
	 * What the share menu item sends; it starts empty and the page sets it through the bridge.
	 */
	String _sharingDetails = "";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so pushes reach the page by broadcast
	 * only while this activity exists.
	 */
	private BroadcastReceiver _pushReceiver = new BroadcastReceiver()
		{
		@Override
		public void onReceive(Context context, Intent intent)
			{
			showPush(intent);
			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		_webView = findViewById(R.id.webView);
		_webView.getSettings().setJavaScriptEnabled(true);
		// Scripts on the page reach the JavascriptBridge as window.Android, and file access lets
		// the WebView load the updated copy from the files dir.
		_webView.getSettings().setAllowFileAccess(true);
		_webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
		// A push that launched the app carries its JSON in the start intent; without that extra
		// the value is null and the page loads with no fragment.
		loadPage(getIntent().getStringExtra(NotificationService._notificationJsonDataKey));
		registerReceiver(_pushReceiver, new IntentFilter(NotificationService._notificationBroadcastId));
		// The three trailing empty strings fill the slots that the download call in remoteStatus
		// uses for the temp name, the final name and the URL.
		new Update(this, _scope, "check", getString(R.string.update_check_url), getString(R.string.update_download_path), getFilesDir().getPath(), "", "", "").execute();
		}

	@Override
	protected void onNewIntent(Intent intent)
		{
		super.onNewIntent(intent);
		showPush(intent);
		}

	@Override
	protected void onDestroy()
		{
		unregisterReceiver(_pushReceiver);
		super.onDestroy();
		}

	// a push's JSON, from the broadcast or the notification's tap, goes to the page
	private void showPush(Intent intent)
		{
		String jsonEncoded = intent.getStringExtra(NotificationService._notificationJsonDataKey);
		// An intent with no extra, or an empty one, leaves the current page as it is.
		if (jsonEncoded != null && jsonEncoded.length() > 0)
			loadPage(jsonEncoded);
		}

	// the content page: the files dir's copy once an update has landed, else the bundled one,
	// with a push's JSON, URI-encoded, as its fragment
	void loadPage(String jsonEncoded)
		{
		File updateFile = new File(getFilesDir(), _pageFile);
		String url = updateFile.exists() ? Uri.fromFile(updateFile).toString() : "file:///android_asset/" + _pageFile;
		// For example {"a":1} becomes #%7B%22a%22%3A1%7D; the empty string that downloadComplete
		// passes reloads the page with no fragment.
		if (jsonEncoded != null && jsonEncoded.length() > 0)
			url += "#" + Uri.encode(jsonEncoded);
		Log.v("NOTICE", "loadPage: " + url);
		_webView.loadUrl(url);
		}

	public void setSharingDetails(String sharingDetails)
		{
		_sharingDetails = sharingDetails;
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		if (item.getItemId() != R.id.share)
			return super.onOptionsItemSelected(item);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, _sharingDetails);
		startActivity(Intent.createChooser(intent, item.getTitle()));
		return true;
		}

	public void remoteStatus(String scope, int remoteVersion, int remoteTimeStamp, String remoteSize, String remoteFilename, String downloadUrl)
		{
		Log.v("NOTICE", "remoteStatus: " + scope + " version " + remoteVersion);
		// Stored versions default to 0, so a first remote version of 2 downloads, while a stored 2
		// against a remote 2 stops here.
		if (remoteVersion <= getPreferences(MODE_PRIVATE).getInt(scope, 0))
			return;
		_remoteVersion = remoteVersion;
		// The page is fetched under a .tmp name beside its final name, index.html, in the files
		// dir.
		new Update(this, scope, "download", "", "", getFilesDir().getPath(), _pageFile + ".tmp", _pageFile, downloadUrl).execute();
		}

	public void downloadComplete(String scope, boolean success)
		{
		Log.v("NOTICE", "downloadComplete: " + scope + " " + success);
		if (!success)
			return;
		// The version is stored only after a successful download, so a failed one is offered again
		// at the next check.
		getPreferences(MODE_PRIVATE).edit().putInt(scope, _remoteVersion).apply();
		loadPage("");
		}
	}
