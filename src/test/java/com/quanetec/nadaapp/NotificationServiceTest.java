/*
 * Calls NotificationService's callbacks directly and checks what they leave in the application:
 * the channel and the posted notification, the intent a tap opens, the broadcast to a running
 * page, and the stored token. Robolectric's shadows of the application and NotificationManager
 * record broadcasts and notifications. The service's private channel constants are read by
 * reflection, so the assertions follow their values.
 */
package com.quanetec.nadaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest
	{
	private Application _application = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so each test gets its own service.
	 */
	private NotificationService _service = Robolectric.setupService(NotificationService.class);

	private List<Intent> broadcasts()
		{
		return shadowOf(_application).getBroadcastIntents();
		}

	@Test
	public void dataMessageBecomesNotificationAndBroadcast()
		{
		_service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Title", "body", "Body", "jsonEncoded", "{\"a\":1}"), null));
		NotificationManager manager = (NotificationManager) _application.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = ReflectionHelpers.getStaticField(NotificationService.class, "_notificationChannelId");
		assertEquals(ReflectionHelpers.getStaticField(NotificationService.class, "_notificationChannelName"), manager.getNotificationChannel(channelId).getName());
		// The notification is posted with id 0.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(channelId, notification.getChannelId());
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Color.argb(255, 131, 97, 25), notification.color);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// A tap opens MainActivity with the same JSON, which is how a push that starts the app
		// reaches the page.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("{\"a\":1}", tap.getStringExtra("jsonEncoded"));
		// This action is the one MainActivity's receiver is registered for.
		assertEquals("pushNotificationBroadcast", broadcasts().get(0).getAction());
		assertEquals("{\"a\":1}", broadcasts().get(0).getStringExtra("jsonEncoded"));
		}

	@Test
	public void dataMessageWithoutJsonSendsNoBroadcast()
		{
		// Without jsonEncoded there is nothing for a page, so no broadcast goes out.
		_service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Title", "body", "Body"), null));
		assertEquals(0, broadcasts().size());
		}

	@Test
	public void messageWithoutDataPostsNoNotification()
		{
		// An empty data map with only a notification body posts nothing.
		_service.onMessageReceived(new RemoteMessage("sender", Map.of(), "Body"));
		assertEquals(0, shadowOf((NotificationManager) _application.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		}

	@Test
	public void newTokenIsWhereGetTokenReadsIt()
		{
		// Before any token arrives getToken_2 returns "empty"; onNewToken stores the token where
		// getToken_2 reads it.
		assertEquals("empty", NotificationService.getToken_2(_application));
		_service.onNewToken("token-1");
		assertEquals("token-1", NotificationService.getToken_2(_application));
		}
	}
