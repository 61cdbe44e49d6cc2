/*
 * Handles Firebase Cloud Messaging callbacks: incoming messages become a launcher badge count and
 * a system notification, and a refreshed token is stored and passed on. For a data payload,
 * onMessageReceived reads it as JSON and calls showNotification; for a notification payload, it
 * calls showNotification as well. showNotification builds a tap intent for MainActivity that
 * carries the optional MESSAGE_ID. It then posts the notification on a high-importance channel.
 * onNewToken writes the token to AppState.licenceKey and to the "GERNERAL" preferences. When
 * AppState.userCode is set, it also starts TokenHandler on a new thread.
 */
package com.lanvaria.csmobile826298

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanvaria.csmobile826298.activities.MainActivity
import org.json.JSONException
import org.json.JSONObject
import app.licence.TokenHandler
import app.dialog.AppState
import me.leolin.shortcutbadger.ShortcutBadger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("CSBus", "message received from: ${remoteMessage.from}")
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("CSBus", "message data payload: ${remoteMessage.data}")

            // Data values arrive as strings, and getInt parses numeric strings, so
            // {"title":"A","body":"B","badge":"3"} gives badge 3. A missing title, body or badge,
            // or a non-numeric badge, throws JSONException, so neither the badge nor the
            // notification is applied.
            val json = JSONObject(remoteMessage.data as Map<*, *>)
            try {
                val title = json.getString("title")
                val body = json.getString("body")
                val badge = json.getInt("badge")
                val messageId = if (json.has("message_id")) json.getString("message_id") else null
                // The badge count is set before the notification is posted.
                ShortcutBadger.applyCount(
                    this,
                    badge
                )
                showNotification(title, body, messageId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            Log.d("CSBus", "no data")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // All notifications use id 0. When a message has both payloads, this notification
            // replaces the one just posted from the data payload.
            showNotification(it.title, it.body, null)
        }
    }

    override fun onNewToken(token: String) {
        AppState.licenceKey = token

        // The token is kept both in memory and in private preferences under the key "Token".
        val prefsEditor: SharedPreferences.Editor =
            this.getSharedPreferences("GERNERAL", MODE_PRIVATE).edit()
        prefsEditor.putString("Token", AppState.licenceKey)
        prefsEditor.apply()
        if (AppState.userCode != null) {
            // The handler runs only once a user code is known, on its own thread rather than the
            // messaging callback's thread.
            val handler = TokenHandler(this)
            Thread { handler.run() }.start()
        }
        Log.i("CSBus", token)
    }


    /**
     * A null messageId leaves the MESSAGE_ID extra off, so MainActivity opens without a specific
     * message.
     */
    fun showNotification(title: String?, body: String?, messageId: String?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // CLEAR_TOP reuses an existing MainActivity and removes any activities stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (messageId != null) {
            intent.putExtra("MESSAGE_ID", messageId)
        }

        // Every notification shares request code 0, so FLAG_UPDATE_CURRENT gives the one
        // PendingIntent the newest MESSAGE_ID. FLAG_IMMUTABLE is only added from API 23, the first
        // level that has it.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        Log.d("CSBus", "build notification")
        // The "default" channel id given here is replaced on Android O and later by the channel
        // created below.
        val notificationBuilder = NotificationCompat.Builder(this, "default")
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(body)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
// Notification channels are needed from Android Oreo on
        Log.d("CSBus", "set notification channel")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "cs-notification-channel-01", "Notification",
                NotificationManager.IMPORTANCE_HIGH
            )

            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every notification.
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId("cs-notification-channel-01")
        }
        Log.d("CSBus", "notify")
        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 , notificationBuilder.build())
    }
}
