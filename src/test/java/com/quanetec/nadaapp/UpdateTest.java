/*
 * Runs a local HTTP server that MainActivity's start-up check talks to. Each test checks which
 * paths were requested, what landed in the files dir, which URL the WebView shows and which
 * version is stored under the content scope. AsyncTasks run on the calling thread and start()
 * idles the main looper, so each check and any download finish before the assertions.
 */
package com.quanetec.nadaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The update server on the settings' address: version.txt gives versionLine, index.html the new page
@RunWith(RobolectricTestRunner.class)
public class UpdateTest
	{
	private HttpServer _server;
	private String _versionLine = "2;5;index.html;1700000000";
	/**
	 * Paths in request order, used to count the version checks.
	 */
	private List<String> _requests = new ArrayList<String>();

	@Before
	public void startServer() throws Exception
		{
		// AsyncTask work then runs inline at execute, and only its posted results wait for the
		// main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
		_server.createContext("/", exchange ->
			{
			String path = exchange.getRequestURI().getPath();
			_requests.add(path);
			// Every other path gets the new page body; /missing.html gets it too, but with status
			// 404.
			byte[] body = (path.equals("/version.txt") ? _versionLine : "<p>new</p>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/missing.html") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			});
		_server.start();
		}

	@After
	public void stopServer()
		{
		_server.stop(0);
		}

	private MainActivity start()
		{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the posted results: the check's result, then any download and its completion.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
		}

	private SharedPreferences storedVersions()
		{
		// getPreferences in MainActivity writes to a file named after the activity, here
		// MainActivity.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		}

	@Test
	public void newerVersionIsDownloadedStoredAndShown() throws Exception
		{
		MainActivity activity = start();
		File page = new File(activity.getFilesDir(), "index.html");
		assertEquals("<p>new</p>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		// After the download the page loads from the files dir as a file URI.
		assertEquals("file://" + page.getPath(), shadowOf(activity._webView).getLastLoadedUrl());
		// Remote 2 beat the default 0, so 2 is stored.
		assertEquals(2, storedVersions().getInt("content", 0));
		}

	@Test
	public void malformedOrNotNewerVersionDownloadsNothing()
		{
		// On the first start the malformed line leads to no download.
		_versionLine = "x;1;a";
		start();
		// On the second start, with 2 stored, the remote line offers nothing newer.
		storedVersions().edit().putInt("content", 2).commit();
		_versionLine = "2;5;index.html";
		MainActivity activity = start();
		// Only the two checks were requested, never index.html.
		assertEquals("[/version.txt, /version.txt]", _requests.toString());
		assertEquals("file:///android_asset/index.html", shadowOf(activity._webView).getLastLoadedUrl());
		}

	@Test
	public void failedDownloadKeepsPageAndStoredVersion()
		{
		// With 2 stored, start's own check against version 2 downloads nothing.
		storedVersions().edit().putInt("content", 2).commit();
		MainActivity activity = start();
		// The first download goes to port 1, where this server does not listen; the second gets a
		// 404.
		activity.remoteStatus("content", 3, 0, "5", "index.html", "http://127.0.0.1:1/index.html");
		activity.remoteStatus("content", 3, 0, "5", "missing.html", "http://127.0.0.1:8000/missing.html");
		shadowOf(Looper.getMainLooper()).idle();
		// Neither failure leaves a page behind, so the bundled page stays and the stored version
		// is still 2.
		assertFalse(new File(activity.getFilesDir(), "index.html").exists());
		assertEquals("file:///android_asset/index.html", shadowOf(activity._webView).getLastLoadedUrl());
		assertEquals(2, storedVersions().getInt("content", 0));
		}
	}
