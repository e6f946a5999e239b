package com.quanetec.nadaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
	{
	@Test
	public void startShowsTheBundledPageWithTheBridge()
		{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView webView = shadowOf(activity._webView);
		assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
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
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("{\"a\":1}", send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
