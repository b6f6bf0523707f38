/*
 * Posts the app's notifications on one shared channel. Each public send method first checks
 * canNotify and then its own category switch in ClaireNotificationPrefs. It takes a title and body
 * from ClaireTipsProvider (the test message uses fixed text) and hands them to sendNotification
 * with a fixed id, subtext and category. sendNotification makes sure the channel exists, builds a
 * tap action that opens MainActivity, posts the notification and then records the send in
 * ClaireNotificationPrefs. No time spacing between sends is checked here.
 */
package com.oblatia.claire.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.oblatia.claire.MainActivity
import com.oblatia.claire.R

object ClaireNotificationManager {

    /**
     * Every notification built here goes to this one channel id. After the system first creates a
     * channel, it keeps settings such as importance, so changing those later needs a new id.
     */
    private const val CHANNEL_ID = "oblatia_claire_smart_notifications"
    private const val CHANNEL_NAME = "Oblatia Claire Intelligence"
    private const val CHANNEL_DESCRIPTION = "Smart reminders, scanner tips, security guidance, encrypted vault notices and Oblatia NSR alerts."

    /**
     * There is one id per kind. Posting again with the same id replaces the earlier notification
     * of that kind instead of stacking a new one. The id also serves as the PendingIntent request
     * code.
     */
    private const val NOTIFICATION_ID_INACTIVITY = 2101
    private const val NOTIFICATION_ID_TIP = 2102
    private const val NOTIFICATION_ID_SECURITY = 2103
    private const val NOTIFICATION_ID_NSR = 2104
    private const val NOTIFICATION_ID_VAULT = 2105
    private const val NOTIFICATION_ID_TEST = 2199

    /**
     * sendNotification calls this before every post, which relies on createNotificationChannel
     * being safe to repeat with the same id.
     */
    fun createChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = CHANNEL_DESCRIPTION
            enableLights(true)
            enableVibration(true)
            setShowBadge(true)
            // Private visibility hides the body on a secure lock screen, which matches the builder
            // setting in sendNotification.
            lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    /**
     * Both the in-app master switch and the runtime POST_NOTIFICATIONS grant must be on. Each send
     * method checks its per-category switch after this.
     */
    fun canNotify(context: Context): Boolean {
        if (!ClaireNotificationPrefs.notificationsEnabled(context)) return false

        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Posts a comeback reminder when allowed. It does not itself check how long the app has been
     * unused; ClaireNotificationPrefs.canSendInactivityReminder holds that check.
     */
    fun sendInactivityReminder(context: Context) {
        if (!canNotify(context)) return
        if (!ClaireNotificationPrefs.inactivityEnabled(context)) return

        val tip = ClaireTipsProvider.inactivityReminder()
        sendNotification(
            context = context,
            notificationId = NOTIFICATION_ID_INACTIVITY,
            title = tip.title,
            body = tip.body,
            subText = "Smart comeback reminder",
            priority = NotificationCompat.PRIORITY_DEFAULT,
            category = NotificationCompat.CATEGORY_REMINDER
        )
    }

    /**
     * Follows the same gate-then-post pattern as the reminder, using the tips switch and the tip
     * from ClaireTipsProvider.randomPremiumTip under the recommendation category.
     */
    fun sendPremiumTip(context: Context) {
        if (!canNotify(context)) return
        if (!ClaireNotificationPrefs.tipsEnabled(context)) return

        val tip = ClaireTipsProvider.randomPremiumTip()
        sendNotification(
            context = context,
            notificationId = NOTIFICATION_ID_TIP,
            title = tip.title,
            body = tip.body,
            subText = "Tips & Tricks",
            priority = NotificationCompat.PRIORITY_DEFAULT,
            category = NotificationCompat.CATEGORY_RECOMMENDATION
        )
    }

    /**
     * Security, NSR and vault sends all use CATEGORY_STATUS but keep separate ids, so each one
     * replaces only its own earlier notification.
     */
    fun sendSecurityTip(context: Context) {
        if (!canNotify(context)) return
        if (!ClaireNotificationPrefs.securityTipsEnabled(context)) return

        val tip = ClaireTipsProvider.securityTip()
        sendNotification(
            context = context,
            notificationId = NOTIFICATION_ID_SECURITY,
            title = tip.title,
            body = tip.body,
            subText = "Security Intelligence",
            priority = NotificationCompat.PRIORITY_DEFAULT,
            category = NotificationCompat.CATEGORY_STATUS
        )
    }

    fun sendNsrTip(context: Context) {
        if (!canNotify(context)) return
        if (!ClaireNotificationPrefs.nsrTipsEnabled(context)) return

        val tip = ClaireTipsProvider.nsrTip()
        sendNotification(
            context = context,
            notificationId = NOTIFICATION_ID_NSR,
            title = tip.title,
            body = tip.body,
            subText = "Oblatia NSR",
            priority = NotificationCompat.PRIORITY_DEFAULT,
            category = NotificationCompat.CATEGORY_STATUS
        )
    }

    fun sendVaultTip(context: Context) {
        if (!canNotify(context)) return
        if (!ClaireNotificationPrefs.vaultTipsEnabled(context)) return

        val tip = ClaireTipsProvider.encryptionTip()
        sendNotification(
            context = context,
            notificationId = NOTIFICATION_ID_VAULT,
            title = tip.title,
            body = tip.body,
            subText = "Encrypted Vault",
            priority = NotificationCompat.PRIORITY_DEFAULT,
            category = NotificationCompat.CATEGORY_STATUS
        )
    }

    /**
     * Skips the per-category switches and uses high priority, so it depends only on the master
     * switch and the permission.
     */
    fun sendTestNotification(context: Context) {
        if (!canNotify(context)) return

        sendNotification(
            context = context,
            notificationId = NOTIFICATION_ID_TEST,
            title = "Oblatia Claire",
            body = "Smart notifications are active: reminders, tips, encrypted vault guidance, security awareness and Oblatia NSR alerts.",
            subText = "Notification Test",
            priority = NotificationCompat.PRIORITY_HIGH,
            category = NotificationCompat.CATEGORY_STATUS
        )
    }

    /**
     * Removes every notification the app has posted, including ones not built here. It does not
     * change any preference.
     */
    fun cancelAll(context: Context) {
        NotificationManagerCompat.from(context).cancelAll()
    }

    private fun sendNotification(
        context: Context,
        notificationId: Int,
        title: String,
        body: String,
        subText: String,
        priority: Int,
        category: String
    ) {
        // Runs first so that the channel exists before notify is called.
        createChannel(context)

        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of its task instead
        // of stacking a new one. NEW_TASK is needed because the context passed in need not be an
        // activity.
        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Using the notification id as the request code keeps one PendingIntent per kind.
        // UPDATE_CURRENT refreshes it, and IMMUTABLE stops the receiver from altering it.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // BigTextStyle repeats the title, body and subtext so long bodies can expand. Auto-cancel
        // removes the notification on tap, and local-only keeps it off bridged devices.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setSubText(subText)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(body)
                    .setSummaryText(subText)
            )
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(priority)
            .setCategory(category)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setOnlyAlertOnce(false)
            .setLocalOnly(true)
            .build()

        NotificationManagerCompat.from(context).notify(notificationId, notification)

        // Only the global timestamp and count are recorded here. The typed timestamps that the
        // canSend methods in ClaireNotificationPrefs read are changed only by their own mark
        // methods.
        ClaireNotificationPrefs.markNotificationSent(context)
    }
}
