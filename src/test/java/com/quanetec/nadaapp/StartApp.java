/*
 * Gives the started activity about five seconds of real time and looper time, so background work
 * such as the update check can finish and post its results before the screen is read.
 */
package com.quanetec.nadaapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start (README): runs the app under Robolectric and prints what its screen holds; it asserts nothing
@RunWith(RobolectricTestRunner.class)
public class StartApp
	{
	@Test
	public void start() throws Exception
		{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each round sleeps 100 ms so background threads can run, then runs 100 ms of main looper
		// time; 50 rounds make about 5 seconds.
		for (int i = 0; i < 50; i++)
			{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		printTexts(activity.getWindow().getDecorView());
		System.out.println("WebView: " + shadowOf(activity._webView).getLastLoadedUrl());
		}

	private void printTexts(View view)
		{
		// Every TextView in the tree is printed with this label, wherever it sits.
		if (view instanceof TextView)
			System.out.println("Action bar: " + ((TextView) view).getText());
		// Walks all children depth-first.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
