/*
 * Renders the notification settings screen and connects its switches to ClaireNotificationPrefs
 * and ClaireNotificationScheduler. Each switch's local state is read from the preferences once,
 * when the screen enters composition. Every change then follows the same order: update the local
 * state, write the preference, call the scheduler, and re-read the scheduler's status text so the
 * hero card shows it. The master switch gates the five topic switches and both action buttons. The
 * private composables below it only draw: the hero card, the toggle rows, the preview bubbles, the
 * rule lines and the pills.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.components.PremiumTopBar
import com.oblatia.claire.notifications.ClaireNotificationPrefs
import com.oblatia.claire.notifications.ClaireNotificationScheduler
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.ui.theme.ClaireDark

@Composable
fun ClaireNotificationCenter(viewModel: ScannerViewModel) {
    val context = LocalContext.current

    // remember has no keys, so these values are read from the preferences only when the screen
    // first composes. A preference changed elsewhere while this screen is visible does not show
    // here until the screen leaves composition and comes back.
    var notificationsEnabled by remember { mutableStateOf(ClaireNotificationPrefs.notificationsEnabled(context)) }
    var inactivityEnabled by remember { mutableStateOf(ClaireNotificationPrefs.inactivityEnabled(context)) }
    var tipsEnabled by remember { mutableStateOf(ClaireNotificationPrefs.tipsEnabled(context)) }
    var securityTipsEnabled by remember { mutableStateOf(ClaireNotificationPrefs.securityTipsEnabled(context)) }
    var nsrTipsEnabled by remember { mutableStateOf(ClaireNotificationPrefs.nsrTipsEnabled(context)) }
    var vaultTipsEnabled by remember { mutableStateOf(ClaireNotificationPrefs.vaultTipsEnabled(context)) }
    // Nothing observes the scheduler, so statusText goes stale unless refreshed by hand. That is
    // why every handler below ends by assigning it again, after its scheduler call, so the
    // displayed text reflects that call.
    var statusText by remember { mutableStateOf(ClaireNotificationScheduler.statusText(context)) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .animateContentSize()
    ) {
        // The back action routes through the view model's settings screen rather than a navigation
        // stack pop.
        PremiumTopBar(
            title = "Notifications",
            subtitle = "Smart reminders, tips and NSR alerts",
            true,
            onBack = { viewModel.openSettings() }
        )

        // The bottom padding is much larger than the other sides, which leaves empty space below
        // the last button when the list is scrolled to its end.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 148.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item {
                // The hero card receives plain values and holds no state of its own. It redraws
                // whenever this screen recomposes with new values for the master switch, the scan
                // count or the status text.
                NotificationHeroCard(
                    notificationsEnabled = notificationsEnabled,
                    totalScans = viewModel.totalScans,
                    statusText = statusText
                )
            }

            item {
                // The master switch is the only one that calls enableNotifications or
                // disableNotifications. Turning it off does not clear the five topic preferences.
                // Their rows just render unchecked and disabled through checked && enabled, so
                // switching the master back on shows their saved values again.
                NotificationToggleCard(
                    icon = Icons.Default.NotificationsActive,
                    title = "Smart Notifications",
                    subtitle = "Enable local reminders, scanner suggestions, tips, security guidance and Oblatia NSR alerts.",
                    checked = notificationsEnabled,
                    onCheckedChange = {
                        notificationsEnabled = it
                        ClaireNotificationPrefs.setNotificationsEnabled(context, it)
                        if (it) ClaireNotificationScheduler.enableNotifications(context) else ClaireNotificationScheduler.disableNotifications(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    }
                )
            }

            item {
                // A topic row can only change while the master switch is on. The handler calls
                // scheduleSmartReminders for both true and false, leaving the scheduler to act on
                // the new combination of preferences. The preference is written first, before the
                // scheduler call.
                NotificationToggleCard(
                    icon = Icons.Default.Refresh,
                    title = "1-Day Inactivity Reminder",
                    subtitle = "If Claire is not opened for one day or more, a smart comeback reminder can bring the user back.",
                    checked = inactivityEnabled,
                    enabled = notificationsEnabled,
                    onCheckedChange = {
                        inactivityEnabled = it
                        ClaireNotificationPrefs.setInactivityEnabled(context, it)
                        ClaireNotificationScheduler.scheduleSmartReminders(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    }
                )
            }

            item {
                // Same pattern as the inactivity row: store the tips flag, reschedule, refresh the
                // status text.
                NotificationToggleCard(
                    icon = Icons.Default.Lightbulb,
                    title = "Tips & Tricks",
                    subtitle = "Receive premium tips for Gallery Scan, Wi-Fi QR, QR creation and safer scanning.",
                    checked = tipsEnabled,
                    enabled = notificationsEnabled,
                    onCheckedChange = {
                        tipsEnabled = it
                        ClaireNotificationPrefs.setTipsEnabled(context, it)
                        ClaireNotificationScheduler.scheduleSmartReminders(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    }
                )
            }

            item {
                // Same pattern, for the security tips flag.
                NotificationToggleCard(
                    icon = Icons.Default.Security,
                    title = "Security Tips",
                    subtitle = "Get reminders about risky links, payment QR warnings, unsafe destinations and suspicious codes.",
                    checked = securityTipsEnabled,
                    enabled = notificationsEnabled,
                    onCheckedChange = {
                        securityTipsEnabled = it
                        ClaireNotificationPrefs.setSecurityTipsEnabled(context, it)
                        ClaireNotificationScheduler.scheduleSmartReminders(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    }
                )
            }

            item {
                // Same pattern, for the NSR tips flag.
                NotificationToggleCard(
                    icon = Icons.Default.NetworkCheck,
                    title = "Oblatia NSR Alerts",
                    subtitle = "Receive network awareness tips explaining offline protection and local data continuity.",
                    checked = nsrTipsEnabled,
                    enabled = notificationsEnabled,
                    onCheckedChange = {
                        nsrTipsEnabled = it
                        ClaireNotificationPrefs.setNsrTipsEnabled(context, it)
                        ClaireNotificationScheduler.scheduleSmartReminders(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    }
                )
            }

            item {
                // Same pattern, for the vault tips flag. This is the last of the five rows whose
                // enabled state follows notificationsEnabled.
                NotificationToggleCard(
                    icon = Icons.Default.EnhancedEncryption,
                    title = "Encrypted Vault Tips",
                    subtitle = "Receive AES-256-GCM vault reminders and local history protection guidance.",
                    checked = vaultTipsEnabled,
                    enabled = notificationsEnabled,
                    onCheckedChange = {
                        vaultTipsEnabled = it
                        ClaireNotificationPrefs.setVaultTipsEnabled(context, it)
                        ClaireNotificationScheduler.scheduleSmartReminders(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    }
                )
            }

            // The preview panel takes no arguments, so it looks the same whatever the switches are
            // set to.
            item { NotificationPreviewPanel() }

            item {
                // These rules are fixed text. Nothing in this card reads settings or calls the
                // scheduler.
                PremiumCard {
                    Text("Local Notification Rules", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    NotificationLine(Icons.Default.Refresh, "Inactivity reminders never repeat from the same stale event.")
                    NotificationLine(Icons.Default.Lightbulb, "Tips rotate locally instead of spamming users.")
                    NotificationLine(Icons.Default.Security, "Security alerts appear only after meaningful scanner activity.")
                    NotificationLine(Icons.Default.WifiOff, "No Firebase, no Cloud Messaging and no server dependency.")
                    NotificationLine(Icons.Default.EnhancedEncryption, "Scanner history remains encrypted inside the local Vault.")
                }
            }

            item {
                // The test button is disabled while the master switch is off. After sending, the
                // status text is re-read so any change the send makes to it appears at once.
                Button(
                    onClick = {
                        ClaireNotificationScheduler.sendTestNotification(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = notificationsEnabled,
                    shape = RoundedCornerShape(50),
                    contentPadding = PaddingValues(vertical = 14.dp)
                ) {
                    Icon(Icons.Default.Send, null)
                    Spacer(Modifier.width(8.dp))
                    Text("Send Test Notification")
                }
            }

            item {
                // Resetting goes only through the scheduler. The switch states remembered above
                // are left untouched, so the rows keep their current checked values after a reset.
                OutlinedButton(
                    onClick = {
                        ClaireNotificationScheduler.resetNotificationIntelligence(context)
                        statusText = ClaireNotificationScheduler.statusText(context)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = notificationsEnabled,
                    shape = RoundedCornerShape(50),
                    contentPadding = PaddingValues(vertical = 14.dp)
                ) {
                    Text("Reset Notification Intelligence")
                }
            }
        }
    }
}

/**
 * Stateless summary card. The icon and description switch on notificationsEnabled, and the
 * progress bar is driven by totalScans against a fixed 200.
 */
@Composable
private fun NotificationHeroCard(
    notificationsEnabled: Boolean,
    totalScans: Int,
    statusText: String
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF172430), Color(0xFF0A0F14))
                ),
                shape = RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The active or off bell gives a glance-level cue that matches the master switch state.
        Icon(
            imageVector = if (notificationsEnabled) Icons.Default.NotificationsActive else Icons.Default.NotificationsOff,
            contentDescription = null,
            modifier = Modifier.size(46.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text = "Claire Notification Intelligence",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = if (notificationsEnabled) {
                "Smart local notifications are ready for reminders, tips, security awareness, encrypted vault guidance and NSR alerts."
            } else {
                "Notifications are currently disabled."
            },
            color = Color.White.copy(alpha = 0.66f)
        )
        // Shows whatever text the scheduler last returned. Its value comes entirely from the
        // caller's statusText state.
        Text(
            text = statusText,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            NotificationPill(Icons.Default.Refresh, "1-Day")
            NotificationPill(Icons.Default.Lightbulb, "Tips")
            NotificationPill(Icons.Default.Security, "Safety")
        }
        // Progress is totalScans / 200 clamped to 0..1. For example, 50 scans gives 0.25, 200
        // gives 1.0, and 350 would give 1.75, which clamps to a full bar. A negative count clamps
        // to 0. Float division keeps fractions such as 0.005 for 1 scan, which integer division
        // would round to 0.
        LinearProgressIndicator(
            progress = { (totalScans / 200f).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(alpha = 0.08f)
        )
        // The caption prints the raw count, not the clamped value, so it can read 350/200 while
        // the bar above shows full.
        Text(
            text = "Scanner activity: $totalScans/200 encrypted history capacity",
            color = Color.White.copy(alpha = 0.58f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * A reusable row made of icon, title, subtitle and switch. The enabled flag dims the icon, title
 * and subtitle through lower alpha and also disables the Switch. enabled defaults to true, but
 * every call on this screen except the master switch passes notificationsEnabled.
 */
@Composable
private fun NotificationToggleCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    PremiumCard(modifier = Modifier.animateContentSize()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = if (enabled) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.3f)
            )
            // weight(1f) gives the text column all remaining width. This keeps the Switch pushed
            // to the end of the row and lets long subtitles wrap instead of squeezing it.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(
                    title,
                    color = if (enabled) Color.White else Color.White.copy(alpha = 0.42f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    subtitle,
                    color = Color.White.copy(alpha = if (enabled) 0.66f else 0.34f)
                )
            }
            // checked && enabled makes a disabled row show as off even when its saved preference
            // is true. The stored value is not changed by this. A disabled Switch does not fire
            // onCheckedChange, so disabled rows cannot write preferences.
            Switch(
                checked = checked && enabled,
                onCheckedChange = onCheckedChange,
                enabled = enabled
            )
        }
    }
}

@Composable
private fun NotificationPreviewPanel() {
    PremiumCard {
        Text("Notification Preview", fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        PreviewBubble(
            icon = Icons.Default.Refresh,
            title = "Claire misses you ✨",
            body = "Tap to open the smart scanner."
        )
        PreviewBubble(
            icon = Icons.Default.Lightbulb,
            title = "Try Gallery Scan",
            body = "Decode QR images from your device gallery."
        )
        PreviewBubble(
            icon = Icons.Default.Security,
            title = "Security reminder",
            body = "Always verify unfamiliar links before opening them."
        )
        PreviewBubble(
            icon = Icons.Default.EnhancedEncryption,
            title = "Encrypted Vault reminder",
            body = "Recent scanner activity receives AES-256-GCM protection."
        )
    }
}

@Composable
private fun PreviewBubble(
    icon: ImageVector,
    title: String,
    body: String
) {
    // Alignment.Top keeps the icon level with the title when the body text wraps onto several
    // lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(22.dp))
            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(22.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Column {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold)
            Text(body, color = Color.White.copy(alpha = 0.64f))
        }
    }
}

@Composable
private fun NotificationLine(icon: ImageVector, text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(text, color = Color.White.copy(alpha = 0.66f))
    }
}

@Composable
private fun NotificationPill(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        // softWrap = false with maxLines = 1 keeps each pill's label on a single line, so the
        // pills in the hero card's Row keep a uniform height.
        Text(
            text,
            color = Color.White.copy(alpha = 0.76f),
            style = MaterialTheme.typography.bodySmall,
            softWrap = false,
            maxLines = 1
        )
    }
}
