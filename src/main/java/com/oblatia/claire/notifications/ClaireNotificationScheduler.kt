package com.oblatia.claire.notifications

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Claire Notification Scheduler
 *
 * Uses WorkManager for persistent, battery-aware background scheduling.
 */
object ClaireNotificationScheduler {

    /**
     * These strings are the unique-work keys. Renaming one leaves work already enqueued under the
     * old name running, and cancelAll would no longer reach it.
     */
    private const val PERIODIC_WORK_NAME = "oblatia_claire_smart_notification_worker"
    private const val ONE_TIME_WORK_NAME = "oblatia_claire_one_time_notification_worker"
    private const val WORK_TAG = "oblatia_claire_notification_intelligence"

    /**
     * Initializes notification channel and periodic work.
     */
    fun initialize(context: Context) {
        ClaireNotificationManager.createChannel(context)
        scheduleSmartReminders(context)
    }

    /**
     * Schedules the main periodic worker every 6 hours,
     * or cancels all work when notifications are disabled.
     */
    fun scheduleSmartReminders(context: Context) {
        // The same call that schedules also tears down: when disabled, both unique works are
        // cancelled.
        if (!ClaireNotificationPrefs.notificationsEnabled(context)) {
            cancelAll(context)
            return
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
            .build()

        val request = PeriodicWorkRequestBuilder<ClaireReminderWorker>(
            repeatInterval = 6,
            repeatIntervalTimeUnit = TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .setBackoffCriteria(
                backoffPolicy = BackoffPolicy.EXPONENTIAL,
                backoffDelay = 30,
                timeUnit = TimeUnit.MINUTES
            )
            .addTag(WORK_TAG)
            .build()

        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(
                PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request
            )
    }

    /**
     * Schedules an immediate background check.
     */
    fun scheduleImmediateSmartCheck(context: Context) {
        // Unlike scheduleSmartReminders, a disabled state only skips here and leaves existing work
        // for cancelAll.
        if (!ClaireNotificationPrefs.notificationsEnabled(context)) return

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
            .build()

        val request = OneTimeWorkRequestBuilder<ClaireReminderWorker>()
            .setConstraints(constraints)
            .setBackoffCriteria(
                backoffPolicy = BackoffPolicy.LINEAR,
                backoffDelay = 15,
                timeUnit = TimeUnit.MINUTES
            )
            .addTag(WORK_TAG)
            .build()

        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(
                ONE_TIME_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request
            )
    }

    /**
     * Call this when Claire is opened.
     *
     * It updates activity state and refreshes worker schedule.
     */
    fun markAppOpened(context: Context) {
        ClaireNotificationPrefs.markAppOpened(context)
        ClaireNotificationManager.createChannel(context)
        scheduleSmartReminders(context)
    }

    /**
     * Call this when Claire goes to background or closes.
     *
     * It records the close, starts an immediate smart check and refreshes the periodic schedule.
     */
    fun markAppClosed(context: Context) {
        // The close is recorded before the checks are scheduled so they read the new close state.
        ClaireNotificationPrefs.markAppClosed(context)
        scheduleImmediateSmartCheck(context)
        scheduleSmartReminders(context)
    }

    /**
     * Sends a test notification.
     */
    fun sendTestNotification(context: Context) {
        ClaireNotificationManager.createChannel(context)
        ClaireNotificationManager.sendTestNotification(context)
    }

    /**
     * Resets notification intelligence state and reschedules the worker.
     */
    fun resetNotificationIntelligence(context: Context) {
        ClaireNotificationPrefs.resetNotificationIntelligence(context)
        scheduleSmartReminders(context)
    }

    /**
     * Cancels all Claire notification work.
     */
    fun cancelAll(context: Context) {
        // Cancellation goes by unique name, not by WORK_TAG.
        WorkManager.getInstance(context.applicationContext)
            .cancelUniqueWork(PERIODIC_WORK_NAME)

        WorkManager.getInstance(context.applicationContext)
            .cancelUniqueWork(ONE_TIME_WORK_NAME)
    }

    /**
     * Disables all Claire notification delivery.
     */
    fun disableNotifications(context: Context) {
        // The flag is cleared before cancelling, so a worker that starts afterwards returns
        // without sending.
        ClaireNotificationPrefs.setNotificationsEnabled(context, false)
        ClaireNotificationManager.cancelAll(context)
        cancelAll(context)
    }

    /**
     * Enables notifications and reschedules smart worker.
     */
    fun enableNotifications(context: Context) {
        ClaireNotificationPrefs.setNotificationsEnabled(context, true)
        ClaireNotificationManager.createChannel(context)
        scheduleSmartReminders(context)
    }

    /**
     * Human-readable notification summary.
     */
    fun statusText(context: Context): String {
        return ClaireNotificationPrefs.notificationSummaryText(context)
    }
}
