/*
 * Renders a fixed "About" screen for the scanner app. The screen is a full-height dark column with
 * a top bar and, below it, a scrolling list made of one hero card followed by titled info cards.
 * ClaireAboutCenter is the only function here that touches ScannerViewModel, and it uses the view
 * model only for the back action. The card composables receive nothing but an icon and text and
 * keep no state, so all page content comes from string literals in this file. AboutHeroCard draws
 * its own gradient surface and three badges through AboutPill, while AboutCard places each entry
 * inside PremiumCard.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.components.PremiumTopBar
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.ui.theme.ClaireDark

/**
 * Screen entry point. Since no scanner state is read, recomposing this screen never changes what
 * it shows.
 */
@Composable
fun ClaireAboutCenter(viewModel: ScannerViewModel) {
    // The top bar takes its natural height, and the LazyColumn's fillMaxSize then fills only the
    // height that remains below it. The dark background is painted behind both children.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back action goes through viewModel.openSettings(), so leaving this screen is routed
        // to the view model's settings entry point.
        PremiumTopBar(
            title = "About Claire",
            subtitle = "Version, platform and intelligence overview",
            showBack = true,
            onBack = { viewModel.openSettings() }
        )
        // Bottom padding is 148dp while the other sides get 18dp, so the last card can scroll well
        // clear of the screen's bottom edge. animateContentSize animates the list's own size when
        // it changes.
        LazyColumn(
            modifier = Modifier.fillMaxSize().animateContentSize(),
            contentPadding = PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 148.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // No entry has a key, so the LazyColumn identifies items by position. Inserting a card
            // in the middle shifts the identity of every card after it.
            item {
                AboutHeroCard()
            }
            // The "Version" card shows only the product name; no version value is read from
            // anywhere.
            item {
                AboutCard(
                    icon = Icons.Default.Info,
                    title = "Version",
                    body = "Oblatia Claire"
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.CloudOff,
                    title = "Offline Core",
                    body = "Direct QR, barcode, Wi-Fi QR, vCard, URL, CSV and clipboard analysis remain local."
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.EnhancedEncryption,
                    title = "Encrypted Storage",
                    body = "Favorites, history and scan notes are encrypted locally with SQLCipher/Room architecture."
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.NetworkCheck,
                    title = "Oblatia NSR Ready",
                    body = "Claire uses NSR as a controlled SDK for direct connection intent and online/offline awareness without taking over the internet."
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.Analytics,
                    title = "Architecture",
                    body = "Compose UI, data layer, engine layer and feature modules are separated so big scans can be more optimized."
                )
            }
            // This card and the next share the Link icon. AboutCard passes a null
            // contentDescription, so the icon is decorative only.
            item {
                AboutCard(
                    icon = Icons.Default.Link,
                    title = "Tested & Trained Cameras",
                    body = "Front: Selfie, QR, AKMU\n\nRear: Wide, Ultra Wide.."
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.Link,
                    title = "Tested & Trained Devices",
                    body = "S22 Series, S23 Series, Nothing Phones"
                )
            }
            // The " · " separators sit inside one body string, so the whole line wraps as ordinary
            // text.
            item {
                AboutCard(
                    icon = Icons.Default.Shield,
                    title = "Privacy",
                    body = "No mandatory login · no Google Services requirement · no tracking tracker · explicit permissions only"
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.Contacts,
                    title = "Credits",
                    body = "Built with appreciation for Alex Sample · Oblatia NSR Age and Software developers identifier."
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.Contacts,
                    title = "Mentions",
                    body = "Thanks to @sample_handle (X) for allowing me to mention them for contributions to scanner algos"
                )
            }
            item {
                AboutCard(
                    icon = Icons.Default.Gavel,
                    title = "Copyright",
                    body = "© Example Studio\nAll rights reserved"
                )
            }
        }
    }
}

/**
 * Builds its own surface instead of using PremiumCard. It paints a vertical gradient between two
 * dark colours in a 34dp rounded shape and adds a faint 1dp border of the same shape. Padding is
 * applied after the background and border, so the content is inset 20dp inside them.
 */
@Composable
fun AboutHeroCard() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color(0xFF172430), Color(0xFF0A0F14))), RoundedCornerShape(34.dp))
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The null contentDescription makes accessibility services skip this icon; the title Text
        // below carries the meaning.
        Icon(Icons.Default.QrCode2, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(46.dp))
        Text("Oblatia Claire", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text(
            "A premium local-first scanner platform for QR, barcode, Wi-Fi QR, gallery scanning, encrypted history, smart notifications and Oblatia NSR connectivity awareness.",
            color = Color.White.copy(alpha = 0.66f)
        )
        // The three pills sit in a plain Row that neither scrolls nor wraps. Their labels cannot
        // break onto a second line, so the row can only grow wider, not taller.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            AboutPill(Icons.Default.EnhancedEncryption, "AES-256")
            AboutPill(Icons.Default.NetworkCheck, "NSR")
            AboutPill(Icons.Default.CloudOff, "Local")
        }
    }
}

/**
 * Public card layout: icon on the left, title above body on the right. Top alignment keeps the
 * icon level with the title when the body wraps over several lines.
 */
@Composable
fun AboutCard(icon: ImageVector, title: String, body: String) {
    PremiumCard {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(30.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(title, color = Color.White, fontWeight = FontWeight.Bold)
                // At 0.66 alpha the body reads dimmer than the full-white title. A "\n\n" inside a
                // body string shows as an empty line between the text parts.
                Text(body, color = Color.White.copy(alpha = 0.66f))
            }
        }
    }
}

/**
 * Private to this file and called only by AboutHeroCard.
 */
@Composable
private fun AboutPill(icon: ImageVector, text: String) {
    // RoundedCornerShape(50) takes a percentage, so each end is a full half-circle and the pill
    // stays capsule-shaped at any label width. The modifier order is background, then border, then
    // padding, which keeps the label inside the outline.
    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 15dp icon is sized to match the bodySmall label and is centred vertically against
        // it.
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(15.dp))
        // maxLines = 1 together with softWrap = false keeps the label on one line, so a narrow row
        // cuts the text off instead of wrapping it.
        Text(
            text,
            color = Color.White.copy(alpha = 0.76f),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            softWrap = false
        )
    }
}
