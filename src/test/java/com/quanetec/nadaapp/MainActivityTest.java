/*
 * Starts MainActivity under Robolectric and checks which URL its WebView last loaded: the bundled
 * page with the bridge at launch, push JSON at launch, by broadcast and by new intent, and the
 * page-set text sent through a share chooser.
 */
package com.quanetec.nadaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
	{
	/**
	 * A fresh files dir holds no updated copy, so every load here uses the bundled asset page.
	 */
	private static final String PAGE = "file:///android_asset/index.html";

	@Test
	public void startShowsTheBundledPageWithTheBridge()
		{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView webView = shadowOf(activity._webView);
		assertEquals(PAGE, webView.getLastLoadedUrl());
		assertTrue(webView.getJavascriptInterface("Android") instanceof JavascriptBridge);
		}

	@Test
	public void shareSendsTheTextThatThePageSet()
		{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((JavascriptBridge) shadowOf(activity._webView).getJavascriptInterface("Android")).setSharingDetails("{\"a\":1}");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("{\"a\":1}", send.getStringExtra(Intent.EXTRA_TEXT));
		}

	@Test
	public void pushReachesTheRunningPageByBroadcastAndNewIntent()
		{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowWebView webView = shadowOf(controller.get()._webView);
		Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage("sender", Map.of("title", "t", "jsonEncoded", "{\"a\":1}"), null));
		// The service's broadcast reaches the activity's receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the jsonEncoded value, URI-encoded, appears as the fragment.
		assertEquals(PAGE + "#%7B%22a%22%3A1%7D", webView.getLastLoadedUrl());
		controller.newIntent(new Intent().putExtra("jsonEncoded", "[2]"));
		assertEquals(PAGE + "#%5B2%5D", webView.getLastLoadedUrl());
		// An intent without jsonEncoded is ignored, so the previous push's page stays loaded.
		controller.newIntent(new Intent());
		assertEquals(PAGE + "#%5B2%5D", webView.getLastLoadedUrl());
		}

	@Test
	public void pushThatOpensTheAppReachesThePage()
		{
		Intent intent = new Intent().putExtra("jsonEncoded", "[3]");
		// The launch intent's extra is read in onCreate, before any broadcast could arrive.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(PAGE + "#%5B3%5D", shadowOf(activity._webView).getLastLoadedUrl());
		}
	}
