package com.lanvaria.csmobile826298

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import badge.BadgeUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.lanvaria.csmobile826298.activities.MainActivity
import notifications.NotificationAssembler
import notifications.NotificationBuilder
import org.json.JSONException
import org.json.JSONObject
import push.NotificationData
import push.PushMessage
import app.licence.SettingsImporter
import app.dialog.AppState

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * A data payload must carry title, body and badge. If any is missing, the JSONException skips
     * both the badge update and that notification. Only a notification payload is still shown.
     */
    override fun d(remoteMessage: PushMessage) {
        Log.d("CSBus", "message received from: ${remoteMessage.bundle.getString("from")}")
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("CSBus", "message data payload: ${remoteMessage.data}")

            val json = JSONObject(remoteMessage.data as Map<*, *>)
            try {
                val title = json.getString("title")
                val body = json.getString("body")
                val badge = json.getInt("badge")
                // message_id is optional. When present it reaches MainActivity as the MESSAGE_ID
                // extra.
                val messageId = if (json.has("message_id")) json.getString("message_id") else null
                BadgeUtils.setBadgeCount(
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

        // Build the notification payload from the bundle when it has not been read yet.
        if (remoteMessage.notification == null && NotificationData.isNotification(remoteMessage.bundle)) {
            // Filled only when no notification was set yet, so a payload that is already there is
            // never rebuilt.
            remoteMessage.notification = PushMessage.Notification(NotificationData(remoteMessage.bundle))
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // A message with both data and a notification payload calls showNotification twice.
            // Both use id 0, so the second one replaces the first.
            showNotification(it.title, it.body, null)
        }
    }

    /**
     * The token is kept as AppState.licenceKey and saved under "Token". apply() writes in the
     * background.
     */
    override fun e(token: String) {
        AppState.licenceKey = token

        val prefsEditor: SharedPreferences.Editor =
            this.getSharedPreferences("GERNERAL", 0).edit()
        prefsEditor.putString("Token", AppState.licenceKey)
        prefsEditor.apply()
        // Settings are imported only for a known user, on a separate thread so this callback is
        // not blocked.
        if (AppState.userCode != null) {
            val settingsImporter = SettingsImporter(this)
            Thread { settingsImporter.run() }.start()
        }
        Log.i("CSBus", token)
    }


    fun showNotification(title: String?, body: String?, messageId: String?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (messageId != null) {
            intent.putExtra("MESSAGE_ID", messageId)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent. The newest intent's extras replace the earlier ones, including
        // MESSAGE_ID.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        Log.d("CSBus", "build notification")
        val notificationBuilder = NotificationBuilder(this, "default")
        notificationBuilder.notification.icon = R.drawable.ic_notification
        notificationBuilder.contentTitle = NotificationBuilder.limitLength(title)
        notificationBuilder.contentText = NotificationBuilder.limitLength(body)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.contentIntent = pendingIntent

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
// Notification channels are needed from Android Oreo on
        Log.d("CSBus", "set notification channel")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "cs-notification-channel-01", "Notification",
                NotificationManager.IMPORTANCE_HIGH
            )

            // Recreating a channel with an existing id leaves its importance unchanged.
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.channelId = "cs-notification-channel-01"
        }
        Log.d("CSBus", "notify")
        // The fixed id 0 means each new notification replaces the one shown before.
        notificationManager.notify(0 , NotificationAssembler(notificationBuilder).build())
    }
}
