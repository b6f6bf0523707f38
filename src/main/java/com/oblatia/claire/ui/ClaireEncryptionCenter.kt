/*
 * Builds a scrollable Compose screen that shows vault and security status from a ScannerViewModel
 * alongside a fixed set of descriptive cards. The top-level composable stacks a top bar over a
 * LazyColumn of items: a gradient header, a status card, two summary cards and many icon, title
 * and body cards. Live values come only from view model properties: secureVaultLabel, totalScans,
 * securityStatus, scannerHealth, securityEvents and duplicateScans. Every other label is literal
 * text. Small private helpers draw rows, bullet lines and pill chips, which gives the cards a
 * shared look.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.OfflineBolt
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.VisibilityOff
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
 * Entry point for the screen. The back action is passed as the method reference
 * viewModel::openSettings, so leaving the screen goes through the view model. Items render in the
 * order they are declared, and each becomes its own lazy item that composes only near the
 * viewport. The bottom content padding is 148dp against 18dp on the other sides, which lets the
 * last card scroll well above the lower edge. animateContentSize animates the list when its
 * measured size changes.
 */
@Composable fun ClaireEncryptionCenter(viewModel: ScannerViewModel) { Column(modifier = Modifier.fillMaxSize().background(ClaireDark), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { PremiumTopBar("Encryption Center", "AES-256-GCM, login safety and local vault", showBack = true, onBack = viewModel::openSettings) ; LazyColumn(modifier = Modifier.fillMaxSize().animateContentSize(), contentPadding = PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 148.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) { item { EncryptionHero(viewModel) } ; item { EncryptionMetricCard(viewModel) } ; item { SecurityArchitectureCard() } ; item { VaultCapabilitiesCard(viewModel) } ; item { EncryptionCard(Icons.Default.Lock, "Encrypted Vault", "Scan history is secured inside the local encrypted vault.") } ; item { EncryptionCard(Icons.Default.Shield, "Security Engine", "Security Engine is checking links, files, updates and scan safety locally.") } ; item { EncryptionCard(Icons.Default.VerifiedUser, "Email Login", "Users can create an account with Email and Password. A verification code is sent to their Email, and their Claire data stays under their own account workspace.") } ; item { EncryptionCard(Icons.Default.NetworkCheck, "Norvane NSR", "Claire can recognize secure Norvane network QR payloads and localhost safety patterns.") } ; item { EncryptionCard(Icons.Default.Fingerprint, "Integrity Verification", "Encrypted entries are checked before being presented as trusted vault data.") } ; item { EncryptionCard(Icons.Default.Key, "Android Keystore", "Encryption keys remain inside the Android secure storage system whenever available.") } ; item { EncryptionCard(Icons.Default.Shuffle, "Random IV Generation", "A fresh random IV is generated for every encrypted entry.") } ; item { EncryptionCard(Icons.Default.History, "Encrypted History", "Scan history is stored in encrypted history storage with a 200 item limit.") } ; item { EncryptionCard(Icons.Default.ContentCopy, "Duplicate Protection", "Duplicate scans are blocked/counted when the same code was recently added.") } ; item { EncryptionCard(Icons.Default.Image, "Local Gallery Detection", "Claire can analyze QR images selected from the user's gallery.") } ; item { EncryptionCard(Icons.Default.CloudOff, "No Cloud Sync", "Your scanned data stays on your device unless you intentionally export it.") } ; item { EncryptionCard(Icons.Default.VisibilityOff, "No Tracking", "Claire does not track your scans or usage.") } ; item { EncryptionCard(Icons.Default.OfflineBolt, "Quiet Detection Engine", "Scans resolve locally before showing clean, readable results.") } ; item { EncryptionCard(Icons.Default.AdminPanelSettings, "User Controlled", "Users can delete individual scans or clear the full vault anytime.") } } } }
/**
 * Header card. The gradient runs from a lighter to a darker blue-grey and is clipped to 34dp
 * corners, with a faint 1dp white border on the same shape. The 99.8% score is fixed text and is
 * not read from the view model. The progress bar fills with totalScans divided by 200, clamped to
 * 0 to 1. For example, 50 scans gives 0.25, and 250 scans gives 1.0. The caption below prints the
 * raw count, so it can read 250/200 while the bar stays full. The progress lambda reads totalScans
 * when the bar draws.
 */
@Composable private fun EncryptionHero(viewModel: ScannerViewModel) { Column(modifier = Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(Color(0xFF172430), Color(0xFF0A0F14))), RoundedCornerShape(34.dp)).border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(34.dp)).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) { Icon(Icons.Default.EnhancedEncryption, null, modifier = Modifier.size(46.dp), tint = MaterialTheme.colorScheme.primary) ; Text("Claire Secure Vault", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) ; Text("99.8%", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.displaySmall) ; Text("Security Score \u2022 AES-256-GCM \u2022 Android Keystore \u2022 Integrity Verified", color = Color.White.copy(alpha = 0.7f)) ; Text(viewModel.secureVaultLabel, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold) ; Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) { EncryptionPill(Icons.Default.EnhancedEncryption, "AES-256") ; EncryptionPill(Icons.Default.Security, "GCM") ; EncryptionPill(Icons.Default.NetworkCheck, "NSR") } ; LinearProgressIndicator(progress = { (viewModel.totalScans / 200f).coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth(), trackColor = Color.White.copy(alpha = 0.08f)) ; Text("Encrypted history usage: ${viewModel.totalScans}/200", color = Color.White.copy(alpha = 0.58f), style = MaterialTheme.typography.bodySmall) } }
/**
 * Status card. Four rows come from the view model: health text and three counters converted with
 * toString. The Authentication row and the NSR row always show the literals "Email Login" and
 * "Active", whatever the view model state. Each SecurityRow adds its own divider underneath.
 */
@Composable private fun EncryptionMetricCard(viewModel: ScannerViewModel) { PremiumCard { Text("Vault Status", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) ; Text(viewModel.securityStatus, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold) ; SecurityRow("Scanner Health", viewModel.scannerHealth) ; SecurityRow("Encrypted Items", viewModel.totalScans.toString()) ; SecurityRow("Security Events", viewModel.securityEvents.toString()) ; SecurityRow("Duplicate Protection", viewModel.duplicateScans.toString()) ; SecurityRow("Authentication", "Email Login") ; SecurityRow("NSR", "Active") } }
/**
 * Static card with no parameters. It shows a caption and two rows of three pills each. Pills never
 * wrap their text, so each row is as wide as its three pills plus two 10dp gaps. Longer labels
 * widen the row rather than breaking onto a second line.
 */
@Composable private fun SecurityArchitectureCard() { PremiumCard { Text("AES-GCM Security Architecture", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) ; Text("Scan data is encrypted locally before being stored in Claire vault history.", color = Color.White.copy(alpha = 0.66f)) ; Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) { EncryptionPill(Icons.Default.Lock, "AES-GCM") ; EncryptionPill(Icons.Default.KeyboardArrowUp, "SIV") ; EncryptionPill(Icons.Default.Key, "Key rotation") } ; Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) { EncryptionPill(Icons.Default.VerifiedUser, "Validated") ; EncryptionPill(Icons.Default.Security, "Public IV") ; EncryptionPill(Icons.Default.History, "Progression") } } }
/**
 * Fixed list of capability bullets with no data from the view model. The closing line prints
 * totalScans against 200 without clamping, matching the caption in the header.
 */
@Composable private fun VaultCapabilitiesCard(viewModel: ScannerViewModel) { PremiumCard { Text("Vault Capabilities", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) ; CapabilityLine("AES-256-GCM encryption") ; CapabilityLine("Android Keystore-backed keys") ; CapabilityLine("Random IV generation") ; CapabilityLine("Integrity verification") ; CapabilityLine("Norvane login access layer") ; CapabilityLine("Email verification and password reset support") ; CapabilityLine("Norvane NSR network recognition") ; CapabilityLine("Duplicate scan protection") ; CapabilityLine("Encrypted history storage") ; CapabilityLine("Gallery QR detection support") ; CapabilityLine("Local processing engine") ; CapabilityLine("No cloud scan vault") ; CapabilityLine("No tracking") ; CapabilityLine("User controlled deletion") ; Text("Current vault load: ${viewModel.totalScans}/200", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold) } }
/**
 * Generic card used by most LazyColumn items on the screen. The 30dp icon sits top-aligned beside
 * a column that puts the title above the body. The icon passes null as its content description, so
 * screen readers announce only the title and body text.
 */
@Composable private fun EncryptionCard(icon: ImageVector, title: String, body: String) { PremiumCard { Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) { Icon(icon, null, modifier = Modifier.size(30.dp), tint = MaterialTheme.colorScheme.primary) ; Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) { Text(title, color = Color.White, fontWeight = FontWeight.Bold) ; Text(body, color = Color.White.copy(alpha = 0.66f)) } } } }
/**
 * Label and value pair. Both texts take weight 1f, so they split the width left after the 20dp
 * spacer equally, with the value aligned to the end. A long value wraps inside its half and does
 * not push into the label. The divider is emitted after every row, including the last row in a
 * card.
 */
@Composable private fun SecurityRow(title: String, value: String) { Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) { Text(title, modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge) ; Spacer(Modifier.width(20.dp)) ; Text(value, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End, style = MaterialTheme.typography.bodyMedium) } ; HorizontalDivider(thickness = 1.dp, color = Color.White.copy(alpha = 0.06f)) }
/**
 * Bullet line. RoundedCornerShape(50) means 50 percent corners, which turns the 7dp box into a
 * circle. Centre vertical alignment keeps the dot level with the first line only when the text
 * fits on one line.
 */
@Composable private fun CapabilityLine(text: String) { Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) { Box(modifier = Modifier.size(7.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(50))) ; Text(text, color = Color.White.copy(alpha = 0.66f)) } }
/**
 * Capsule chip. Background and border share the 50 percent corner shape. Padding is applied after
 * both, so it sits inside the border. The text is limited to one line with softWrap off, which
 * fixes the chip's height. The icon has a null content description and serves only as decoration.
 */
@Composable private fun EncryptionPill(icon: ImageVector, text: String) { Row(modifier = Modifier.background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(50)).border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) { Icon(icon, null, modifier = Modifier.size(15.dp), tint = MaterialTheme.colorScheme.primary) ; Text(text, color = Color.White.copy(alpha = 0.76f), style = MaterialTheme.typography.bodySmall, maxLines = 1, softWrap = false) } }
