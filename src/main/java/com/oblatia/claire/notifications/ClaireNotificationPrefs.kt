/*
 * Stores notification settings and send history in one private SharedPreferences file. Six
 * switches default to on. Timestamps and counters record when the app was opened and closed and
 * each notification sent, both overall and per kind. The canSend methods combine the switches with
 * elapsed time: a kind never sent counts as infinitely long ago, so it passes any spacing rule.
 * Writes use apply, so reads in this process see new values at once while the disk write happens
 * later.
 */
package com.oblatia.claire.notifications

import android.content.Context

object ClaireNotificationPrefs {

    /**
     * Changing this file name starts every user from the defaults, since old values stay under the
     * previous name.
     */
    private const val PREFS_NAME = "oblatia_claire_notification_intelligence_prefs_v2"

    private const val KEY_NOTIFICATIONS_ENABLED = "notifications_enabled"
    private const val KEY_INACTIVITY_ENABLED = "inactivity_enabled"
    private const val KEY_TIPS_ENABLED = "tips_enabled"
    private const val KEY_SECURITY_TIPS_ENABLED = "security_tips_enabled"
    private const val KEY_NSR_TIPS_ENABLED = "nsr_tips_enabled"
    private const val KEY_VAULT_TIPS_ENABLED = "vault_tips_enabled"

    private const val KEY_LAST_OPENED_AT = "last_opened_at"
    private const val KEY_LAST_CLOSED_AT = "last_closed_at"
    private const val KEY_LAST_NOTIFICATION_AT = "last_notification_at"
    private const val KEY_LAST_INACTIVITY_NOTIFICATION_AT = "last_inactivity_notification_at"
    private const val KEY_LAST_TIP_NOTIFICATION_AT = "last_tip_notification_at"
    private const val KEY_LAST_SECURITY_NOTIFICATION_AT = "last_security_notification_at"
    private const val KEY_LAST_NSR_NOTIFICATION_AT = "last_nsr_notification_at"
    private const val KEY_LAST_VAULT_NOTIFICATION_AT = "last_vault_notification_at"

    private const val KEY_NOTIFICATION_COUNT = "notification_count"
    private const val KEY_INACTIVITY_NOTIFICATION_COUNT = "inactivity_notification_count"
    private const val KEY_TIP_NOTIFICATION_COUNT = "tip_notification_count"
    private const val KEY_SECURITY_NOTIFICATION_COUNT = "security_notification_count"
    private const val KEY_NSR_NOTIFICATION_COUNT = "nsr_notification_count"
    private const val KEY_VAULT_NOTIFICATION_COUNT = "vault_notification_count"

    /**
     * These spacing thresholds are in milliseconds and are compared with System.currentTimeMillis
     * differences; for example, ONE_DAY_MS is 86,400,000.
     */
    private const val ONE_HOUR_MS = 60L * 60L * 1000L
    private const val SIX_HOURS_MS = 6L * ONE_HOUR_MS
    private const val TWELVE_HOURS_MS = 12L * ONE_HOUR_MS
    private const val ONE_DAY_MS = 24L * ONE_HOUR_MS

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key reads as true, so every switch starts on until something sets it false.
     */
    fun notificationsEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_NOTIFICATIONS_ENABLED, true)
    }

    fun setNotificationsEnabled(context: Context, enabled: Boolean) {
        prefs(context)
            .edit()
            .putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled)
            .apply()
    }

    fun inactivityEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_INACTIVITY_ENABLED, true)
    }

    fun setInactivityEnabled(context: Context, enabled: Boolean) {
        prefs(context)
            .edit()
            .putBoolean(KEY_INACTIVITY_ENABLED, enabled)
            .apply()
    }

    fun tipsEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_TIPS_ENABLED, true)
    }

    fun setTipsEnabled(context: Context, enabled: Boolean) {
        prefs(context)
            .edit()
            .putBoolean(KEY_TIPS_ENABLED, enabled)
            .apply()
    }

    fun securityTipsEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_SECURITY_TIPS_ENABLED, true)
    }

    fun setSecurityTipsEnabled(context: Context, enabled: Boolean) {
        prefs(context)
            .edit()
            .putBoolean(KEY_SECURITY_TIPS_ENABLED, enabled)
            .apply()
    }

    fun nsrTipsEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_NSR_TIPS_ENABLED, true)
    }

    fun setNsrTipsEnabled(context: Context, enabled: Boolean) {
        prefs(context)
            .edit()
            .putBoolean(KEY_NSR_TIPS_ENABLED, enabled)
            .apply()
    }

    fun vaultTipsEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_VAULT_TIPS_ENABLED, true)
    }

    fun setVaultTipsEnabled(context: Context, enabled: Boolean) {
        prefs(context)
            .edit()
            .putBoolean(KEY_VAULT_TIPS_ENABLED, enabled)
            .apply()
    }

    /**
     * Stores wall-clock time. inactiveForOneDayOrMore and inactiveHours measure from this value,
     * so changing the device clock shifts their results.
     */
    fun markAppOpened(context: Context) {
        prefs(context)
            .edit()
            .putLong(KEY_LAST_OPENED_AT, now())
            .apply()
    }

    /**
     * Kept under its own key. The inactivity checks here read the opened time, not this one.
     */
    fun markAppClosed(context: Context) {
        prefs(context)
            .edit()
            .putLong(KEY_LAST_CLOSED_AT, now())
            .apply()
    }

    fun lastOpenedAt(context: Context): Long {
        return prefs(context).getLong(KEY_LAST_OPENED_AT, 0L)
    }

    fun lastClosedAt(context: Context): Long {
        return prefs(context).getLong(KEY_LAST_CLOSED_AT, 0L)
    }

    fun lastNotificationAt(context: Context): Long {
        return prefs(context).getLong(KEY_LAST_NOTIFICATION_AT, 0L)
    }

    fun notificationCount(context: Context): Int {
        return prefs(context).getInt(KEY_NOTIFICATION_COUNT, 0)
    }

    /**
     * Reads the count and then writes it back: with 4 sent, the stored count becomes 5, and the
     * global timestamp moves to now.
     */
    fun markNotificationSent(context: Context) {
        val current = notificationCount(context)

        prefs(context)
            .edit()
            .putLong(KEY_LAST_NOTIFICATION_AT, now())
            .putInt(KEY_NOTIFICATION_COUNT, current + 1)
            .apply()
    }

    /**
     * Each typed marker first updates its own timestamp and count through
     * incrementTypedNotification, then the global ones, so one call raises both counters by one.
     */
    fun markInactivityNotificationSent(context: Context) {
        incrementTypedNotification(
            context,
            KEY_LAST_INACTIVITY_NOTIFICATION_AT,
            KEY_INACTIVITY_NOTIFICATION_COUNT
        )
        markNotificationSent(context)
    }

    fun markTipNotificationSent(context: Context) {
        incrementTypedNotification(
            context,
            KEY_LAST_TIP_NOTIFICATION_AT,
            KEY_TIP_NOTIFICATION_COUNT
        )
        markNotificationSent(context)
    }

    fun markSecurityNotificationSent(context: Context) {
        incrementTypedNotification(
            context,
            KEY_LAST_SECURITY_NOTIFICATION_AT,
            KEY_SECURITY_NOTIFICATION_COUNT
        )
        markNotificationSent(context)
    }

    fun markNsrNotificationSent(context: Context) {
        incrementTypedNotification(
            context,
            KEY_LAST_NSR_NOTIFICATION_AT,
            KEY_NSR_NOTIFICATION_COUNT
        )
        markNotificationSent(context)
    }

    fun markVaultNotificationSent(context: Context) {
        incrementTypedNotification(
            context,
            KEY_LAST_VAULT_NOTIFICATION_AT,
            KEY_VAULT_NOTIFICATION_COUNT
        )
        markNotificationSent(context)
    }

    /**
     * Zero means the app was never marked opened, and that case counts as not inactive. For
     * example, opening 25 hours ago gives 90,000,000 ms, which is at least ONE_DAY_MS, so the
     * result is true.
     */
    fun inactiveForOneDayOrMore(context: Context): Boolean {
        val lastOpenedAt = lastOpenedAt(context)

        if (lastOpenedAt == 0L) return false

        val diffMs = now() - lastOpenedAt

        return diffMs >= ONE_DAY_MS
    }

    /**
     * Counts whole hours by integer division: 30.5 hours since opening gives 109,800,000 /
     * 3,600,000 = 30. A never-opened app reports 0.
     */
    fun inactiveHours(context: Context): Long {
        val lastOpenedAt = lastOpenedAt(context)

        if (lastOpenedAt == 0L) return 0L

        return (now() - lastOpenedAt) / ONE_HOUR_MS
    }

    /**
     * Applies a global six-hour spacing after the last send of any kind. The first send ever is
     * always allowed.
     */
    fun canSendNotificationNow(context: Context): Boolean {
        if (!notificationsEnabled(context)) return false

        val lastSentAt = lastNotificationAt(context)

        if (lastSentAt == 0L) return true

        return now() - lastSentAt >= SIX_HOURS_MS
    }

    /**
     * Checks three gates before the spacing test: the app must have been unused for a day, and the
     * last inactivity reminder must also be at least a day old.
     */
    fun canSendInactivityReminder(context: Context): Boolean {
        if (!notificationsEnabled(context)) return false
        if (!inactivityEnabled(context)) return false
        if (!inactiveForOneDayOrMore(context)) return false

        return elapsedSince(context, KEY_LAST_INACTIVITY_NOTIFICATION_AT) >= ONE_DAY_MS
    }

    /**
     * Tips are spaced twelve hours apart, while the security, NSR and vault kinds need a full day.
     */
    fun canSendTip(context: Context): Boolean {
        if (!notificationsEnabled(context)) return false
        if (!tipsEnabled(context)) return false

        return elapsedSince(context, KEY_LAST_TIP_NOTIFICATION_AT) >= TWELVE_HOURS_MS
    }

    fun canSendSecurityTip(context: Context): Boolean {
        if (!notificationsEnabled(context)) return false
        if (!securityTipsEnabled(context)) return false

        return elapsedSince(context, KEY_LAST_SECURITY_NOTIFICATION_AT) >= ONE_DAY_MS
    }

    fun canSendNsrTip(context: Context): Boolean {
        if (!notificationsEnabled(context)) return false
        if (!nsrTipsEnabled(context)) return false

        return elapsedSince(context, KEY_LAST_NSR_NOTIFICATION_AT) >= ONE_DAY_MS
    }

    fun canSendVaultTip(context: Context): Boolean {
        if (!notificationsEnabled(context)) return false
        if (!vaultTipsEnabled(context)) return false

        return elapsedSince(context, KEY_LAST_VAULT_NOTIFICATION_AT) >= ONE_DAY_MS
    }

    /**
     * Removing the timestamps makes elapsedSince return Long.MAX_VALUE and lastNotificationAt
     * return 0, so every canSend spacing test passes again. The switches and the open and close
     * times are kept.
     */
    fun resetNotificationIntelligence(context: Context) {
        prefs(context)
            .edit()
            .remove(KEY_LAST_NOTIFICATION_AT)
            .remove(KEY_LAST_INACTIVITY_NOTIFICATION_AT)
            .remove(KEY_LAST_TIP_NOTIFICATION_AT)
            .remove(KEY_LAST_SECURITY_NOTIFICATION_AT)
            .remove(KEY_LAST_NSR_NOTIFICATION_AT)
            .remove(KEY_LAST_VAULT_NOTIFICATION_AT)
            .putInt(KEY_NOTIFICATION_COUNT, 0)
            .putInt(KEY_INACTIVITY_NOTIFICATION_COUNT, 0)
            .putInt(KEY_TIP_NOTIFICATION_COUNT, 0)
            .putInt(KEY_SECURITY_NOTIFICATION_COUNT, 0)
            .putInt(KEY_NSR_NOTIFICATION_COUNT, 0)
            .putInt(KEY_VAULT_NOTIFICATION_COUNT, 0)
            .apply()
    }

    /**
     * Order matters: the disabled state is reported even when the app has also been inactive for a
     * day.
     */
    fun notificationStatusText(context: Context): String {
        return when {
            !notificationsEnabled(context) -> "Notifications disabled"
            inactiveForOneDayOrMore(context) -> "Inactive for ${inactiveHours(context)} hours"
            else -> "Notification intelligence active"
        }
    }

    /**
     * Uses only the global count, giving for example "Sent 5 smart notifications • Notification
     * intelligence active".
     */
    fun notificationSummaryText(context: Context): String {
        return "Sent ${notificationCount(context)} smart notifications • ${notificationStatusText(context)}"
    }

    /**
     * Shared by the typed markers. In one edit, it writes the current time to lastKey and the
     * count under countKey plus one.
     */
    private fun incrementTypedNotification(
        context: Context,
        lastKey: String,
        countKey: String
    ) {
        val current = prefs(context).getInt(countKey, 0)

        prefs(context)
            .edit()
            .putLong(lastKey, now())
            .putInt(countKey, current + 1)
            .apply()
    }

    /**
     * A never-sent key returns Long.MAX_VALUE, so any >= threshold test is true. Otherwise the
     * difference is negative if the clock moved back, which fails every threshold.
     */
    private fun elapsedSince(context: Context, key: String): Long {
        val last = prefs(context).getLong(key, 0L)

        if (last == 0L) return Long.MAX_VALUE

        return now() - last
    }

    /**
     * The single time source for every timestamp written and compared here.
     */
    private fun now(): Long {
        return System.currentTimeMillis()
    }
}
