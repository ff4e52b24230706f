/*
 * Creates and names the notification channel that the lock screen service's foreground
 * notification posts to, on Android O and above. getChannelId returns the same id used at
 * creation, so the builder and the channel stay matched.
 */
package com.talvelor.screen.dailycommonspain.lockscreen.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi

object NotificationChannelHelper {
    @RequiresApi(Build.VERSION_CODES.O)
    private var CHANNEL_ID = "dailycommonspain"
    @RequiresApi(Build.VERSION_CODES.O)
    private var CHANNEL_NAME = "바로회화es"

    @RequiresApi(Build.VERSION_CODES.O)
    fun getChannelId(): String {
        return CHANNEL_ID
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createMainNotificationChannel(context: Context?) {
        Log.e("LockScreenService", "createMainNotificationChannel")
        val channelId: String = CHANNEL_ID
        val channelName: CharSequence = CHANNEL_NAME
        val notificationChannel: NotificationChannel
        // A null context gives null here, and the non-null cast then throws, so callers must pass
        // a real context.
        val notificationManager =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Low importance posts the notification without sound.
        val notificationImportance = NotificationManager.IMPORTANCE_LOW

        // The channel is created only when missing, so changing the name or settings here does not
        // alter an already existing channel.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationChannel = NotificationChannel(
                channelId,
                channelName,
                notificationImportance,
            )
            notificationChannel.apply {
                setShowBadge(false)
                // VISIBILITY_SECRET keeps the notification off a secure lock screen.
                lockscreenVisibility = Notification.VISIBILITY_SECRET

            }
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }
}
