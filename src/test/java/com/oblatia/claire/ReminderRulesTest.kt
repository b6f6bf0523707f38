/*
 * Runs ClaireReminderWorker directly and reads the notification prefs, with timestamps backdated
 * in the prefs file. It checks which single notification a run posts, that each kind waits out its
 * gap, that the master switch and the notification permission block posting, and how the status
 * line reads.
 */
package com.oblatia.claire

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.oblatia.claire.notifications.ClaireNotificationPrefs as Prefs
import com.oblatia.claire.notifications.ClaireNotificationScheduler
import com.oblatia.claire.notifications.ClaireReminderWorker
import com.oblatia.claire.notifications.ClaireTipsProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules under the reminders: the worker's order and gates, and the prefs' gaps. */
@RunWith(AndroidJUnit4::class)
class ReminderRulesTest {
    private val manager get() = appContext.getSystemService(NotificationManager::class.java)!!

    private fun grant() =
        shadowOf(appContext as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Stores a time the given number of hours before now. The tests keep an hour's margin around
     * each boundary, so time passing during a test cannot flip a result.
     */
    private fun hoursAgo(key: String, hours: Long) {
        appContext.getSharedPreferences("oblatia_claire_notification_intelligence_prefs_v2", 0).edit()
            .putLong(key, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours)).commit()
    }

    private fun runWorker(): List<Notification> {
        // Clearing first means the returned list holds only what this run posted.
        manager.cancelAll()
        val result = runBlocking { TestListenableWorkerBuilder<ClaireReminderWorker>(appContext).build().doWork() }
        // The worker must return success even when it posts nothing.
        assertEquals(Result.success(), result)
        return shadowOf(manager).allNotifications
    }

    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    /** Posted on the app's channel, with one of the texts [tip] gives, opening MainActivity. */
    private fun assertPostedFrom(n: Notification, tip: () -> ClaireTipsProvider.NotificationContent) {
        assertEquals(manager.notificationChannels.single().id, n.channelId)
        // Calling the tip function 200 times collects the title and body pairs it gives, so the
        // check holds whichever pair the worker used.
        val texts = List(200) { tip() }.map { it.title to it.body }.toSet()
        assertTrue(n.text(Notification.EXTRA_TITLE) to n.text(Notification.EXTRA_TEXT) in texts)
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun workerPostsOneByPriorityAndNotAgainInsideTheGap() {
        grant()
        hoursAgo("last_opened_at", 25)
        // With the open 25 hours back, the comeback reminder wins over the other kinds and only
        // one notification is posted.
        val first = runWorker().single()
        assertEquals("Smart comeback reminder", first.text(Notification.EXTRA_SUB_TEXT))
        assertPostedFrom(first, ClaireTipsProvider::inactivityReminder)
        val second = runWorker()
        // A second run right after may post another kind, but not the comeback reminder again.
        assertTrue(second.size <= 1 && second.none { it.text(Notification.EXTRA_SUB_TEXT) == "Smart comeback reminder" })

        // Only the vault tips on: the vault tip, once a day.
        Prefs.resetNotificationIntelligence(appContext)
        Prefs.setInactivityEnabled(appContext, false)
        Prefs.setTipsEnabled(appContext, false)
        Prefs.setSecurityTipsEnabled(appContext, false)
        Prefs.setNsrTipsEnabled(appContext, false)
        // With only vault tips and the master on, the vault tip is posted; the next run posts
        // nothing because of its one-day gap.
        val vault = runWorker().single()
        assertEquals("Encrypted Vault", vault.text(Notification.EXTRA_SUB_TEXT))
        assertPostedFrom(vault, ClaireTipsProvider::encryptionTip)
        assertEquals(0, runWorker().size)
    }

    @Test
    fun switchAndPermissionGatesPostNothing() {
        // The permission is not granted yet, so neither the worker nor the test send may post.
        hoursAgo("last_opened_at", 25)
        assertEquals(0, runWorker().size)
        ClaireNotificationScheduler.sendTestNotification(appContext)
        assertEquals(0, shadowOf(manager).size())

        grant()
        Prefs.resetNotificationIntelligence(appContext)
        Prefs.setNotificationsEnabled(appContext, false)
        assertEquals(0, runWorker().size)
        ClaireNotificationScheduler.sendTestNotification(appContext)
        assertEquals(0, shadowOf(manager).size())
        // With the master off, the count of sent notifications stays at 0.
        assertEquals(0, Prefs.notificationCount(appContext))

        Prefs.setNotificationsEnabled(appContext, true)
        ClaireNotificationScheduler.sendTestNotification(appContext)
        assertEquals(1, shadowOf(manager).size())
    }

    @Test
    fun gapsPerKindAndStatusLine() {
        val ctx = appContext
        // With no recorded open, the user does not count as inactive.
        assertFalse(Prefs.inactiveForOneDayOrMore(ctx)) // never opened is not inactive
        hoursAgo("last_opened_at", 25)
        // 23 hours since the last inactivity reminder is inside its gap; 25 hours is past it.
        hoursAgo("last_inactivity_notification_at", 23)
        assertFalse(Prefs.canSendInactivityReminder(ctx))
        hoursAgo("last_inactivity_notification_at", 25)
        assertTrue(Prefs.canSendInactivityReminder(ctx))

        // Tips wait 12 hours, the other kinds a day.
        listOf("tip", "security", "nsr", "vault").forEach { hoursAgo("last_${it}_notification_at", 13) }
        // At 13 hours only tips pass their 12-hour gap. At 11 hours tips are blocked, while the
        // day-gap kinds at 25 hours pass.
        assertEquals(
            listOf(true, false, false, false),
            listOf(Prefs.canSendTip(ctx), Prefs.canSendSecurityTip(ctx), Prefs.canSendNsrTip(ctx), Prefs.canSendVaultTip(ctx))
        )
        hoursAgo("last_tip_notification_at", 11)
        listOf("security", "nsr", "vault").forEach { hoursAgo("last_${it}_notification_at", 25) }
        assertEquals(
            listOf(false, true, true, true),
            listOf(Prefs.canSendTip(ctx), Prefs.canSendSecurityTip(ctx), Prefs.canSendNsrTip(ctx), Prefs.canSendVaultTip(ctx))
        )

        // "25 hours" comes from the backdated last open. With the master off every kind is blocked
        // and the status line changes.
        assertEquals("Sent 0 smart notifications • Inactive for 25 hours", Prefs.notificationSummaryText(ctx))
        Prefs.setNotificationsEnabled(ctx, false)
        assertFalse(Prefs.canSendTip(ctx) || Prefs.canSendVaultTip(ctx) || Prefs.canSendInactivityReminder(ctx))
        assertEquals("Sent 0 smart notifications • Notifications disabled", Prefs.notificationSummaryText(ctx))
    }
}
