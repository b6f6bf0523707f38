/*
 * Drives the reminders through MainActivity. Launching records the open time and schedules a
 * periodic reminder job. Moving the activity to the background records the close and queues a
 * one-time check that posts a comeback notification. The Notification Center's buttons and
 * switches are checked against sent counts, WorkManager states, posted notifications and stored
 * prefs, including after the activity is recreated. The private helpers scroll the center's list
 * and find each switch by its position on screen.
 */
package com.oblatia.claire

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.oblatia.claire.notifications.ClaireNotificationPrefs
import com.oblatia.claire.notifications.ClaireReminderWorker
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Jobs 19-20 as the user meets them: the app's lifecycle, WorkManager and the Notification Center. */
@RunWith(AndroidJUnit4::class)
class NotificationJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * These unique work names are the keys used to look up the jobs in WorkManager.
     */
    private val periodic = "oblatia_claire_smart_notification_worker"
    private val oneTime = "oblatia_claire_one_time_notification_worker"
    /**
     * The five kind switches come first and the master comes last, so turning them off in list
     * order switches the master off at the end.
     */
    private val switches = listOf(
        "1-Day Inactivity Reminder", "Tips & Tricks", "Security Tips", "Oblatia NSR Alerts",
        "Encrypted Vault Tips", "Smart Notifications"
    )

    private val manager get() = appContext.getSystemService(NotificationManager::class.java)!!
    private fun posted(): List<Notification> = shadowOf(manager).allNotifications
    private fun work(name: String): List<WorkInfo> =
        WorkManager.getInstance(appContext).getWorkInfosForUniqueWork(name).get()

    @Test
    fun openingSchedulesRemindersAndLeavingChecksOnce() {
        val opened = ClaireNotificationPrefs.lastOpenedAt(appContext)
        // Opening the app stamps the last-open time; five minutes leaves room for a slow start.
        assertTrue(abs(System.currentTimeMillis() - opened) < TimeUnit.MINUTES.toMillis(5))
        assertEquals(1, manager.notificationChannels.size)
        // The job may be enqueued after the first frame, so this waits up to 5 seconds for the
        // periodic job before reading it.
        compose.waitUntil(5_000) { work(periodic).single().state == WorkInfo.State.ENQUEUED }
        val reminders = work(periodic).single()
        assertEquals(TimeUnit.HOURS.toMillis(6), reminders.periodicityInfo!!.repeatIntervalMillis)
        assertTrue(ClaireReminderWorker::class.java.name in reminders.tags)

        // Leaving a day after the last open: the one-time check brings the inactivity reminder.
        shadowOf(appContext as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Backdating the open by 25 hours crosses the one-day inactivity mark. commit writes
        // synchronously, so the worker sees the new value, and the permission granted above lets
        // the reminder be posted.
        appContext.getSharedPreferences("oblatia_claire_notification_intelligence_prefs_v2", 0).edit()
            .putLong("last_opened_at", opened - TimeUnit.HOURS.toMillis(25)).commit()
        assertEquals(0L, ClaireNotificationPrefs.lastClosedAt(appContext))
        // Moving to CREATED stops the activity, which is where the close time is stamped and the
        // one-time check is queued.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertTrue(ClaireNotificationPrefs.lastClosedAt(appContext) > 0L)
        assertTrue(ClaireReminderWorker::class.java.name in work(oneTime).single().tags)
        compose.waitUntil(5_000) { posted().isNotEmpty() } // CoroutineWorker runs on Dispatchers.Default
        val reminder = posted().single()
        assertEquals("Smart comeback reminder", reminder.extras.getCharSequence(Notification.EXTRA_SUB_TEXT))
        // Tapping the reminder must open MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(reminder.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun notificationCenterKeepsSwitchesAndDrivesWork() {
        shadowOf(appContext as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.openScannerOffline()
        click("Tools")
        click("Settings")
        click("Notifications")

        // The sent count is read from the status line before and after, so the check does not
        // depend on earlier sends.
        val before = sentCount()
        press("Send Test Notification")
        assertEquals(1, posted().size)
        assertEquals(before + 1, sentCount())
        press("Reset Notification Intelligence")
        assertEquals(0, sentCount())

        // The five kinds off, then the master: work and posted notifications go.
        switches.forEach { switchFor(it).performClick(); compose.waitForIdle() }
        // (The one-time check runs at once under the test executor, so only the periodic is pending.)
        assertEquals(listOf(WorkInfo.State.CANCELLED), work(periodic).map { it.state })
        // Switching the master off also removes notifications already posted, such as the test
        // one.
        assertEquals(0, posted().size)
        with(ClaireNotificationPrefs) {
            val ctx = appContext
            assertEquals(
                listOf(false, false, false, false, false, false),
                listOf(inactivityEnabled(ctx), tipsEnabled(ctx), securityTipsEnabled(ctx), nsrTipsEnabled(ctx),
                    vaultTipsEnabled(ctx), notificationsEnabled(ctx))
            )
        }

        // Restart: the screen comes back with every switch as left.
        compose.activityRule.scenario.recreate()
        // After recreation the offline prompt shows again and has to be passed to reach the
        // switches.
        click("Continue without network")
        switches.forEach { switchFor(it).assertIsOff() }

        switchFor("Smart Notifications").performClick()
        compose.waitForIdle()
        // Switching the master back on reschedules the periodic job, but the kind switches keep
        // their off state.
        assertTrue(work(periodic).any { !it.state.isFinished })
        switchFor("Tips & Tricks").assertIsOff()
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    /** Brings [node] to the middle of the Notification Center's list, clear of the floating tab bar. */
    private fun scrollTo(node: SemanticsMatcher): Float {
        val list = compose.onNode(hasScrollToNodeAction()).performScrollToNode(node)
        val middle = list.fetchSemanticsNode().boundsInRoot.center.y
        val y = compose.onNode(node).fetchSemanticsNode().boundsInRoot.center.y
        // Example: the list's centre is at y 900 and the node's at 1400, so ScrollBy(0, 500) moves
        // the node to about 900. The returned y is read after the scroll.
        list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, y - middle) }
        compose.waitForIdle()
        return compose.onNode(node).fetchSemanticsNode().boundsInRoot.center.y
    }

    /** A button further down the Notification Center's list. */
    private fun press(text: String) {
        scrollTo(hasText(text))
        click(text)
    }

    /** The count in the status line, "Sent N smart notifications • ...". */
    private fun sentCount(): Int {
        // A substring match finds the line whatever count it shows. If the wording changes, the
        // regex finds nothing and the non-null assertion fails the test.
        val line = hasText("smart notifications •", substring = true)
        scrollTo(line)
        val text = compose.onNode(line).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        return Regex("Sent (\\d+) smart").find(text)!!.groupValues[1].toInt()
    }

    /** The switch in the same card as [title]: the toggle nearest to it on screen. */
    private fun switchFor(title: String) = compose.run {
        val y = scrollTo(hasText(title))
        // Example: the title sits at y 820 and toggles sit at 700, 830 and 960, so 830 is picked.
        // Matching by semantics id afterwards pins that exact node.
        val id = onAllNodes(isToggleable()).fetchSemanticsNodes()
            .minBy { abs(it.boundsInRoot.center.y - y) }.id
        onNode(SemanticsMatcher("switch of $title") { it.id == id })
    }
}
