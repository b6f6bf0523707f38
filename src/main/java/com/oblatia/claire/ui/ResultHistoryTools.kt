/*
 * Compose UI that shows one scan result as a bottom sheet and lists past scans on a scrollable
 * history screen. HistoryScreen reads counters, labels and the history list from ScannerViewModel.
 * It renders a header, status, analytics and vault cards, then one card per stored ScanResult, and
 * a tap on a card hands that item back through openHistoryItem. ScanResultSheet shows a single
 * ScanResult and routes share, copy and open to ScanActions and ClaireClipboard with the current
 * Android context. Closing is left to the caller's onClose callback. The private composables only
 * lay out the values passed to them.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.scanner.ScanResult
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.tools.ClaireClipboard
import com.oblatia.claire.tools.ScanActions
import com.oblatia.claire.tools.ScanClassifier

/**
 * Full-screen dimmed scrim with the sheet pinned to the bottom edge. The scrim Box has no click
 * handler, so tapping outside does nothing and the only way out is the Close button. That button
 * calls onClose, and the caller must then drop this composable from composition.
 */
@Composable
fun ScanResultSheet(result: ScanResult, onClose: () -> Unit) {
    // The context is read during composition because the button lambdas run later, outside
    // composition, and need it for the share, copy and open calls.
    val context = LocalContext.current

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.72f)),
        contentAlignment = Alignment.BottomCenter
    ) {

        Surface(
            shape = RoundedCornerShape(topStart = 38.dp, topEnd = 38.dp),
            color = Color.Transparent,
            shadowElevation = 18.dp
        ) {

            // The same top-rounded shape is passed to the gradient background and the border so
            // both follow the Surface outline. animateContentSize comes before padding, so any
            // change in the content's measured height animates instead of jumping.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFF17202A),
                                Color(0xFF0B1016)
                            )
                        ),
                        RoundedCornerShape(topStart = 38.dp, topEnd = 38.dp)
                    )
                    .border(
                        1.dp,
                        Color.White.copy(alpha = 0.12f),
                        RoundedCornerShape(topStart = 38.dp, topEnd = 38.dp)
                    )
                    .animateContentSize()
                    .padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {

                Text(
                    "Scan Intelligence",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )

                // The title and the confidence line below it are computed by ScanClassifier from
                // the raw value on every recomposition. They do not come from the stored
                // confidenceScore or securityBadge fields.
                Text(
                    ScanClassifier.title(result.value),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall
                )

                PremiumResultBox(result.value)

                Text(ScanClassifier.confidence(result.value), color = Color.White.copy(alpha = 0.62f))

                // This report card shows the fields stored on the ScanResult itself, as opposed to
                // the classifier-derived text above it.
                PremiumCard {
                    Text("Security Report", color = Color.White, fontWeight = FontWeight.Bold)
                    Text("Badge: ${result.securityBadge}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                    Text("Confidence: ${result.confidenceScore}%", color = Color.White.copy(alpha = 0.72f))
                    Text("Risk Score: ${result.riskScore}", color = Color.White.copy(alpha = 0.72f))
                }

                // Each button has weight(1f), so the pair splits the row width evenly after the
                // 10dp gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {

                    // Share, Copy and Open all act on result.value, the raw scanned text, not on
                    // the classifier title.
                    Button(
                        onClick = { ScanActions.share(context, result.value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(50)
                    ) { Text("Share") }

                    OutlinedButton(
                        onClick = { ClaireClipboard.copy(context, result.value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(50)
                    ) { Text("Copy") }
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {

                    OutlinedButton(
                        onClick = { ScanActions.open(context, result.value) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(50)
                    ) { Text("Open") }

                    // Close does nothing but invoke onClose; the sheet stays visible until the
                    // caller removes it.
                    OutlinedButton(
                        onClick = onClose,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(50)
                    ) { Text("Close") }
                }
            }
        }
    }
}

/**
 * Lazy list with a fixed order: the header, three summary cards, an optional clear button, then
 * one card per history entry. The large bottom content padding leaves 148dp of scroll room below
 * the last entry.
 */
@Composable
fun HistoryScreen(vm: ScannerViewModel) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().animateContentSize(),
        contentPadding = PaddingValues(start = 18.dp, top = 54.dp, end = 18.dp, bottom = 148.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            HistoryHero(vm)
        }
        item {
            PremiumCard {
                Text("Security Status", color = Color.White, fontWeight = FontWeight.Bold)
                Text(vm.securityStatus, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                Text("AES-256-GCM Encryption", color = Color.White.copy(alpha = 0.72f))
                Text("Android Keystore Protected", color = Color.White.copy(alpha = 0.72f))
            }
        }
        item {
            PremiumCard {
                Text("Scan Analytics", color = Color.White, fontWeight = FontWeight.Bold)
                Text("Total Scans: ${vm.totalScans}", color = Color.White.copy(alpha = 0.72f))
                Text("Session Scans: ${vm.sessionScans}", color = Color.White.copy(alpha = 0.72f))
                Text("Duplicate Protection Events: ${vm.duplicateScans}", color = Color.White.copy(alpha = 0.72f))
                Text("Security Events: ${vm.securityEvents}", color = Color.White.copy(alpha = 0.72f))
                Text("Last Type: ${vm.lastDetectedType}", color = MaterialTheme.colorScheme.primary)
                Text("Last Risk Badge: ${vm.lastRiskBadge}", color = MaterialTheme.colorScheme.primary)
                Text("Scanner Health: ${vm.scannerHealth}", color = Color.White.copy(alpha = 0.72f))
            }
        }
        item {
            PremiumCard {
                Text("Vault Protection", color = Color.White, fontWeight = FontWeight.Bold)
                Text(vm.secureVaultLabel, color = MaterialTheme.colorScheme.primary)
                Text(vm.scannerHealth, color = Color.White.copy(alpha = 0.72f))
                // Fill is the history size divided by 200, clamped to 0..1. For example, 50
                // entries give 0.25, and 250 entries give 1.0, a full bar. The lambda form of
                // progress reads the size when the indicator draws, not when this card composes.
                LinearProgressIndicator(
                    progress = { (vm.history.size / 200f).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                    trackColor = Color.White.copy(alpha = 0.08f)
                )
            }
        }
        // The clear button is added only when there is at least one entry. It calls
        // vm.clearHistory directly.
        if (vm.history.isNotEmpty()) {
            item {
                Button(onClick = vm::clearHistory, shape = RoundedCornerShape(50)) { Text("Clear Secure History") }
            }
        }
        if (vm.history.isEmpty()) {
            item {
            }
        } else {
            // Keying by id keeps each row's remembered state tied to the same entry when items are
            // added or removed. The ids must be unique within history, because LazyColumn rejects
            // duplicate keys.
            items(vm.history, key = { it.id }) { item ->
                var visible by remember(item.id) { mutableStateOf(true) }
                // The exit transition combines a 180ms fade with a 300ms vertical shrink, so the
                // row finishes fading before it has fully collapsed.
                AnimatedVisibility(visible, exit = fadeOut(tween(180)) + shrinkVertically(animationSpec = tween(300))) {
                    // A tap passes the whole ScanResult to the view model rather than its id.
                    HistoryItemCard(item = item) {
                        vm.openHistoryItem(item)
                    }
                }
            }
        }
    }
}

/**
 * Header card built only from view model values: the history count plus total, alert and duplicate
 * counters, with the vault label underneath.
 */
@Composable
private fun HistoryHero(vm: ScannerViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF1A222C), Color(0xFF0F151C))),
                RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Security,
            contentDescription = null,
            modifier = Modifier.size(42.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text("Scan History", color = Color.White, style = MaterialTheme.typography.headlineLarge)
        Text("${vm.history.size} encrypted local scans", color = Color.White.copy(alpha = 0.64f))
        // SpaceBetween pushes the three metrics to the left edge, the centre and the right edge of
        // the row. Top alignment lines up their value lines when the label heights differ.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The counters are converted to strings here because HeroMetric takes preformatted
            // text.
            HeroMetric(vm.totalScans.toString(), "Total")
            HeroMetric(vm.securityEvents.toString(), "Alerts")
            HeroMetric(vm.duplicateScans.toString(), "Blocked")
        }
        Text(vm.secureVaultLabel, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Stacks a bold value over a smaller dimmed label. It does no formatting of its own.
 */
@Composable
private fun HeroMetric(value: String, label: String) {
    Column(
        verticalArrangement = Arrangement.Top
    ) {
        Text(value, color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(label, color = Color.White.copy(alpha = 0.58f), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Summary card for one history entry. clickable is applied to the whole Surface, so a tap anywhere
 * in the card runs onClick.
 */
@Composable
private fun HistoryItemCard(item: ScanResult, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
            .clickable { onClick() },
        shape = RoundedCornerShape(30.dp),
        color = Color.Transparent,
        shadowElevation = 10.dp
    ) {
        Column(
            modifier = Modifier
                .background(
                    Brush.verticalGradient(listOf(Color(0xFF1A212A), Color(0xFF10161D))),
                    RoundedCornerShape(30.dp)
                )
                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(30.dp))
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title comes from ScanClassifier applied to the raw value. The Type line
                // further down shows the type stored on the item, and the two are independent.
                Text(
                    ScanClassifier.title(item.value),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
                Icon(
                    imageVector = Icons.Default.VerifiedUser,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            // Long values are cut to two lines here. PremiumResultBox shows the full value without
            // a limit.
            Text(
                item.value,
                color = Color.White,
                maxLines = 2
            )
            // The classifier's confidence text sits beside the stored confidenceScore shown a few
            // lines below. Both are computed from separate sources.
            Text(ScanClassifier.confidence(item.value), color = Color.White.copy(alpha = 0.58f))
            HorizontalDivider(color = Color.White.copy(alpha = 0.08f))
            Text("Type: ${item.type}", color = MaterialTheme.colorScheme.primary)
            Text("Confidence: ${item.confidenceScore}%", color = Color.White.copy(alpha = 0.72f))
            Text("Risk Score: ${item.riskScore}", color = Color.White.copy(alpha = 0.72f))
            Text("Security Badge: ${item.securityBadge}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            // The favorite line appears only when isFavorite is true, so cards differ in height
            // and animateContentSize smooths any change.
            if (item.isFavorite) {
                Text("★ Favorite Scan", color = Color(0xFFFFD54F), fontWeight = FontWeight.Bold)
            }
            HorizontalDivider(color = Color.White.copy(alpha = 0.08f))
            Text("Tap to view intelligence report", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Full-width box that shows the complete value with no line limit, used by ScanResultSheet for the
 * scanned text.
 */
@Composable
private fun PremiumResultBox(value: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF1B232D), Color(0xFF11161D))),
                RoundedCornerShape(24.dp)
            )
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(24.dp))
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            value,
            color = Color.White.copy(alpha = 0.92f)
        )
    }
}
