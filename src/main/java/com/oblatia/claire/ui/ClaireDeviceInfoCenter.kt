/*
 * Builds a Compose screen that shows a device capability profile: a top bar, then one scrolling
 * list of cards. The values come from two sources: android.os.Build fields read at composition
 * (manufacturer, model, OS release, SDK level, board, hardware) and labels and counters read from
 * ScannerViewModel. Many card bodies are fixed strings. Small shared composables (InfoCard,
 * InfoRow, DevicePill, TierRow) draw the individual rows, and deviceName formats the device title
 * used in two places. The file keeps no state of its own; every value is read again each time a
 * card composes.
 */
package com.oblatia.claire.ui

import android.os.Build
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.GppGood
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.components.PremiumTopBar
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.ui.theme.ClaireDark

/**
 * Entry composable for the screen. It takes the view model only to read display values and to
 * route the top bar's callback to openSettings.
 */
@Composable
fun ClaireDeviceInfoCenter(viewModel: ScannerViewModel) {
    // The top bar is placed first and stays fixed. The LazyColumn below fills the rest of the
    // height and scrolls on its own.
    Column(
        Modifier
            .fillMaxSize()
            .background(ClaireDark),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The lambda is only handed to the bar here. openSettings runs when the bar invokes the
        // callback, not during composition.
        PremiumTopBar(
            "Device Info",
            "Local scanner capability profile",
            true,
            { viewModel.openSettings() }
        )

        // Bottom padding is 148dp against 18dp on the other sides, so the list ends with that much
        // empty space after the last card. animateContentSize animates changes in the list's own
        // size.
        LazyColumn(
            Modifier
                .fillMaxSize()
                .animateContentSize(),
            contentPadding = PaddingValues(18.dp, 18.dp, 18.dp, 148.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {

            // Items have no keys, so Compose tracks each card by its position; inserting a card
            // shifts the identity of every card after it.
            item {
                DeviceHeroCard(viewModel)
            }

            item {
                DeviceHealthCard(viewModel)
            }

            item {
                DeviceArchitectureCard()
            }

            item {
                InfoCard(
                    Icons.Default.PhoneAndroid,
                    "Device Name",
                    deviceName()
                )
            }

            // RELEASE is the user-visible version string and SDK_INT the API level; release "14"
            // with level 34 renders "Android 14 • API 34".
            item {
                InfoCard(
                    Icons.Default.Memory,
                    "Android Version",
                    "Android ${Build.VERSION.RELEASE} • API ${Build.VERSION.SDK_INT}"
                )
            }

            item {
                InfoCard(
                    Icons.Default.Memory,
                    "Hardware",
                    "Board: ${Build.BOARD} • Hardware: ${Build.HARDWARE}"
                )
            }

            // Unlike the Encryption Support card, which reads viewModel.secureVaultLabel, this
            // body is a constant and does not follow any runtime check.
            item {
                InfoCard(
                    Icons.Default.Security,
                    "Security Status",
                    "Secure Vault Online • Secure Session"
                )
            }

            item {
                InfoCard(
                    Icons.Default.QrCode2,
                    "QR Recognition",
                    "Multi-pass decoding with adaptive confidence"
                )
            }

            item {
                InfoCard(
                    Icons.Default.EnhancedEncryption,
                    "Encryption Support",
                    viewModel.secureVaultLabel
                )
            }

            item {
                InfoCard(
                    Icons.Default.Speed,
                    "Scanner Performance",
                    "Local multi-pass decoding"
                )
            }

            item {
                InfoCard(
                    Icons.Default.CameraAlt,
                    "Camera Capability",
                    "CameraX with low-light enhancement"
                )
            }

            item {
                InfoCard(
                    Icons.Default.DeleteForever,
                    "Permissions",
                    "Camera access for scanning only"
                )
            }

            item {
                InfoCard(
                    Icons.Default.Storage,
                    "Encrypted History Status",
                    viewModel.securityStatus
                )
            }

            item {
                InfoCard(
                    Icons.Default.Security,
                    "Scanner Health",
                    viewModel.scannerHealth
                )
            }

            // Joins four view model counters into one string; a card like DeviceHealthCard shows
            // the same counters as separate rows.
            item {
                InfoCard(
                    Icons.Default.VerifiedUser,
                    "Session Intelligence",
                    "Total scans: ${viewModel.totalScans} • Session scans: ${viewModel.sessionScans} • Security events: ${viewModel.securityEvents} • Duplicate events: ${viewModel.duplicateScans}"
                )
            }

            item {
                InfoCard(
                    Icons.Default.Speed,
                    "Performance",
                    "Adaptive confidence and multi-pass decoding run locally on this device."
                )
            }

            item {
                InfoCard(
                    Icons.Default.GppGood,
                    "Privacy Status",
                    "Scans are processed locally and stored in the encrypted Secure Vault history."
                )
            }
        }
    }
}

/**
 * Hero card at the top of the list: icon, title, device name, fixed description, three pills and a
 * usage bar driven by totalScans.
 */
@Composable
private fun DeviceHeroCard(viewModel: ScannerViewModel) {
    // Modifier order matters. Background and border use the same 34dp shape so the fill and
    // outline match, and padding comes last, so the 20dp inset applies to the content inside the
    // outline, not to the outline itself.
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF172430), Color(0xFF0A0F14))
                ),
                RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color.White.copy(0.12f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(
            Icons.Default.PhoneAndroid,
            null,
            Modifier.size(46.dp),
            tint = MaterialTheme.colorScheme.primary
        )

        Text(
            "Claire Device Profile",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )

        Text(deviceName(), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)

        Text(
            "A premium local capability profile for scanner performance, encrypted storage, authentication security, NSR network intelligence, privacy status and QR recognition.",
            color = Color.White.copy(0.66f)
        )

        // The three pills sit in a plain Row with no wrapping; longer labels or more pills can
        // overflow a narrow screen.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            DevicePill(Icons.Default.QrCode2, "Scanner")
            DevicePill(Icons.Default.EnhancedEncryption, "AES-256")
            DevicePill(Icons.Default.Security, "NSR")
        }

        // Share of the 200-entry history shown below, clamped to a full bar
        LinearProgressIndicator(
            progress = { (viewModel.totalScans / 200f).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(0.08f)
        )

        // The text uses the raw count while the bar above is clamped. 50 scans shows a quarter bar
        // and "50/200"; 250 scans shows a full bar but "250/200".
        Text(
            "Encrypted history usage: ${viewModel.totalScans}/200",
            color = Color.White.copy(0.58f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * The first five rows are fixed strings. Only the last four come from view model counters, each
 * turned into text with toString.
 */
@Composable
private fun DeviceHealthCard(viewModel: ScannerViewModel) {
    PremiumCard {
        Text(
            "Device Scanner Health",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )

        InfoRow("Scanner Health", "Secure Vault Online")
        InfoRow("Encrypted History", "Protected")
        InfoRow("Authentication", "Secure Session")
        InfoRow("Verification", "Verified")
        InfoRow("NSR Status", "Active")
        InfoRow("Total Scans", viewModel.totalScans.toString())
        InfoRow("Session Scans", viewModel.sessionScans.toString())
        InfoRow("Security Events", viewModel.securityEvents.toString())
        InfoRow("Duplicate Protection", viewModel.duplicateScans.toString())
    }
}

/**
 * Static card: every label and the four tier percentages are constants, not measurements taken on
 * the device.
 */
@Composable
fun DeviceArchitectureCard() {
    PremiumCard {
        Text(
            "Claire NSR Architecture",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )

        Text(
            "NSR Engine Active",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )

        Text(
            "Neural Scan Reconstruction connects CameraX low-light enhancement, multi-pass decoding, adaptive confidence, and Secure Vault persistence into one local scanner profile.",
            color = Color.White.copy(0.68f)
        )

        // These fractions render through TierRow as 94%, 91%, 89% and 97%, each with a bar filled
        // to the same share.
        TierRow("CameraX Vision Layer", 0.94f)
        TierRow("Recognition Core", 0.91f)
        TierRow("NSR Neural Engine", 0.89f)
        TierRow("Secure Vault", 0.97f)
    }
}

/**
 * Generic card with an icon on the left and a bold title over dimmer body text. Top alignment
 * keeps the icon level with the title when the body wraps onto several lines.
 */
@Composable
fun InfoCard(icon: ImageVector, title: String, body: String) {
    PremiumCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                icon,
                null,
                Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(title, color = Color.White, fontWeight = FontWeight.Bold)
                Text(body, color = Color.White.copy(0.66f))
            }
        }
    }
}

/**
 * Renders a label and value pair followed by a divider. The Row and the divider are emitted as
 * siblings, so they stack only when the caller lays out its children vertically.
 */
@Composable
fun InfoRow(title: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both texts take weight 1f, so after the 20dp spacer each gets half the remaining width.
        // A long title wraps inside its half rather than pushing the value aside.
        Text(
            title,
            Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.width(20.dp))
        Text(
            value,
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    // Sits outside the Row, so it spans the caller's full width under every row, including the
    // last one.
    HorizontalDivider(
        color = Color.White.copy(0.06f),
        thickness = 1.dp
    )
}

/**
 * Small rounded chip with an icon and a short label, used only in the hero card's pill row.
 */
@Composable
private fun DevicePill(icon: ImageVector, text: String) {
    // The Int argument to RoundedCornerShape is a percentage; 50 percent corners give fully
    // rounded ends at any pill width.
    Row(
        Modifier
            .background(Color.White.copy(0.08f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(0.10f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon,
            null,
            Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text,
            color = Color.White.copy(0.76f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Capitalizes only the first character of the manufacturer and appends the model as is.
 * Manufacturer "abc" with model "M1" gives "Abc M1"; an empty manufacturer leaves a leading space
 * before the model.
 */
fun deviceName(): String =
    "${Build.MANUFACTURER.replaceFirstChar { it.uppercase() }} ${Build.MODEL}"

/**
 * A label over a bar filled to the given fraction (0 to 1), with the percentage at the end.
 */
@Composable
private fun TierRow(label: String, fraction: Float) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), color = Color.White.copy(0.76f), style = MaterialTheme.typography.bodyMedium)
            // toInt truncates toward zero, so 0.957 shows 95%, not 96%.
            Text("${(fraction * 100).toInt()}%", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
        }
        // Unlike the hero bar, nothing here clamps the value, so keeping it within 0 to 1 is left
        // to callers. The four shown calls pass 0.89 to 0.97.
        LinearProgressIndicator(
            progress = { fraction },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(0.08f)
        )
    }
}
