// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, whose client no registry here serves.
// Firebase calls onNewToken and onMessageReceived; here a caller (a test, the start) calls them itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service
	{
	@Override
	public IBinder onBind(Intent intent)
		{
		return null;
		}

	public void onNewToken(String token)
		{
		}

	public void onMessageReceived(RemoteMessage remoteMessage)
		{
		}
	}
