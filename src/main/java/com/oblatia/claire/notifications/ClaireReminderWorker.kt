/*
 * Performs one notification pass each time WorkManager runs it and sends at most one notification.
 * Kinds are tried in a fixed order (inactivity reminder, premium tip, security tip, NSR tip, vault
 * tip), and the first kind whose ClaireNotificationPrefs check passes is sent and then marked as
 * sent; the three middle kinds also need a random roll to pass.
 */
package com.oblatia.claire.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.random.Random

/**
 * Claire Reminder Worker
 *
 * Runs through WorkManager.
 * It checks notification settings and send eligibility before sending notifications.
 */
class ClaireReminderWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val context = applicationContext

        // When notifications are disabled, returning success ends this run without asking
        // WorkManager for a retry.
        if (!ClaireNotificationPrefs.notificationsEnabled(context)) {
            return Result.success()
        }

        return try {
            runSmartNotificationCycle(context)
            Result.success()
        } catch (_: Exception) {
            // Any Exception from the cycle requests a retry, which WorkManager schedules using the
            // request's backoff settings.
            Result.retry()
        }
    }

    private fun runSmartNotificationCycle(context: Context) {
        if (ClaireNotificationPrefs.canSendInactivityReminder(context)) {
            // The mark call comes after the send, so if sending throws, nothing is recorded before
            // the retry.
            ClaireNotificationManager.sendInactivityReminder(context)
            ClaireNotificationPrefs.markInactivityNotificationSent(context)
            return
        }

        // nextInt(100) yields 0..99, so < 35 passes 35 of 100 values, a 35% chance; a failed roll
        // falls through to the security tip check.
        if (ClaireNotificationPrefs.canSendTip(context) && Random.nextInt(100) < 35) {
            ClaireNotificationManager.sendPremiumTip(context)
            ClaireNotificationPrefs.markTipNotificationSent(context)
            return
        }

        if (ClaireNotificationPrefs.canSendSecurityTip(context) && Random.nextInt(100) < 25) {
            ClaireNotificationManager.sendSecurityTip(context)
            ClaireNotificationPrefs.markSecurityNotificationSent(context)
            return
        }

        if (ClaireNotificationPrefs.canSendNsrTip(context) && Random.nextInt(100) < 20) {
            ClaireNotificationManager.sendNsrTip(context)
            ClaireNotificationPrefs.markNsrNotificationSent(context)
            return
        }

        // This branch has no roll, so an eligible vault tip is always sent when no earlier kind
        // was.
        if (ClaireNotificationPrefs.canSendVaultTip(context)) {
            ClaireNotificationManager.sendVaultTip(context)
            ClaireNotificationPrefs.markVaultNotificationSent(context)
        }
    }
}
