/*
 * Receives Firebase Cloud Messaging callbacks and turns data messages into a system notification
 * that opens MainActivity with the JSON payload attached. Each new registration token is written
 * to the private preferences file "_", which getToken_2 reads back later. When a data message
 * carries a non-empty JSON entry, that entry is also sent as a broadcast under a shared action
 * name. A component that listens for it can then react without the user tapping the notification.
 */
package com.quanetec.nadaapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationService extends FirebaseMessagingService {

    private static final String _notificationChannelName = "NADA2go News";
    private static final String _notificationChannelDescription = "NADA2go News";
    private static final String _notificationChannelId = "nada2goNewsChannelId";
    /**
     * Action name of the broadcast sent in onMessageReceived; it is package-visible so receivers
     * in this package can register for the same name.
     */
    static final String _notificationBroadcastId = "pushNotificationBroadcast";
    /**
     * Used as the key in the incoming data map and as the extra name on both the broadcast and the
     * MainActivity intent, so every reader looks the payload up under one name.
     */
    static final String _notificationJsonDataKey = "jsonEncoded";
    private static final String _logTag = "NOTICE";
    /**
     * Shared by onNewToken, which writes it, and getToken_2, which reads it; both must also use
     * the preferences file "_".
     */
    private static final String _pushNotificationTokenKey = "pushNotificationTokenKey";


    @Override
    public void onCreate() {
        super.onCreate();
        debug("FirebaseMessagingService constructor");
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Overwrites any earlier value, so only the latest token is kept.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString(_pushNotificationTokenKey, token).apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Log the message
        debug( "onMessageReceived from: " + remoteMessage.getFrom());

        // Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            // Runs for any non-empty data map; a missing "title" or "body" key yields null, which
            // goes to the builder unchanged.
            showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get(_notificationJsonDataKey));

            // The broadcast goes out only when the JSON entry exists and is non-empty; for
            // example, data holding just title and body shows a notification but sends no
            // broadcast.
            if(remoteMessage.getData().get(_notificationJsonDataKey) != null && remoteMessage.getData().get(_notificationJsonDataKey).length() > 0){
                // Forward the JSON payload of the push notification as a broadcast
                Intent i = new Intent(_notificationBroadcastId);
                i.putExtra(_notificationJsonDataKey, remoteMessage.getData().get(_notificationJsonDataKey));
                sendBroadcast(i);
            }

            debug("message data payload: " + remoteMessage.getData());
        }
        else{
            debug( "message data payload = 0");
        }

        // The notification part of the message is only logged here, not displayed.
        if (remoteMessage.getNotification() != null) {
            debug( "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    void showNotification(String title, String message, String jsonEncoded) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the notification channel (for Android Oreo and higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every call because on API 26 and later a notification posted to a channel
            // that does not exist is not shown.
            NotificationChannel channel = new NotificationChannel(
                    _notificationChannelId,
                    _notificationChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription(_notificationChannelDescription);
            notificationManager.createNotificationChannel(channel);
        }

        // Opaque accent colour (alpha 255) passed to setColor.
        int brown = Color.argb(255, 131, 97, 25);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), _notificationChannelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(brown)
                .setAutoCancel(true);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra(_notificationJsonDataKey, jsonEncoded);
        // With SINGLE_TOP plus CLEAR_TOP, a MainActivity already on top receives the intent
        // through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap always delivers the most recent JSON payload.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendNotification(Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle("FirebaseMessagingService: contentTitle")
                .setContentText("FirebaseMessagingService: text")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void debug(String s){
        // Logs at verbose level under the tag "NOTICE" with a fixed prefix, so this class's
        // messages can be filtered.
        Log.v(_logTag, String.format("from NotificationService: %s", s));
    }

    public static String getToken_2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("_", MODE_PRIVATE);
        // Returns the literal "empty" when no token has been stored yet, e.g. before the first
        // onNewToken call.
        return prefs.getString(_pushNotificationTokenKey, "empty");
    }

    private void sendNotification(String messageBody) {
    }
}
