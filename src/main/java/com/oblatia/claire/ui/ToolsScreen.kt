/*
 * Builds the Tools tab and the list page it sits on. ToolsScreen hands exactly three navigation
 * cards to ClaireNavPage, which puts a title header above them in a single LazyColumn. Each
 * ClaireNavCard turns a tap anywhere on the card into a call to a ScannerViewModel navigation
 * method. ClaireNavPage and ClaireNavCard are internal so the Settings screen can build its list
 * from the same two pieces.
 */
package com.oblatia.claire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.ui.theme.ClaireDark

/**
 * The Tools tab: the two QR creators and the way into Settings.
 */
@Composable
fun ToolsScreen(vm: ScannerViewModel) {
    ClaireNavPage("Tools", "Create codes and manage Claire", Color.White.copy(alpha = 0.62f)) {
        // The view model methods are passed as bound references. Because the card takes () ->
        // Any?, a method with any return type fits without a wrapping lambda.
        item { ClaireNavCard(Icons.Default.QrCode2, "Create QR", "Turn any text or link into a QR saved to Photos.", vm::openQRGenerator) }
        item { ClaireNavCard(Icons.Default.Wifi, "Wi-Fi QR", "Share a network name and password as a scannable code.", vm::openWifiGenerator) }
        item { ClaireNavCard(Icons.Default.Settings, "Settings", "Privacy, encryption, device, legal, notifications and about.", vm::openSettings) }
    }
}

/**
 * The page shared by Tools and Settings: a title and subtitle above a list of cards, clear of the
 * floating tab bar.
 */
@Composable
internal fun ClaireNavPage(title: String, subtitle: String, subtitleColor: Color, cards: LazyListScope.() -> Unit) {
    // The header is the first lazy item rather than a fixed bar, so it scrolls away with the
    // cards. The 54 dp top padding keeps it off the top edge while the list is at rest.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ClaireDark),
        contentPadding = PaddingValues(start = 18.dp, top = 54.dp, end = 18.dp, bottom = 148.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, color = Color.White, style = MaterialTheme.typography.headlineLarge)
                Text(subtitle, color = subtitleColor, fontWeight = FontWeight.SemiBold)
            }
        }
        // The caller's items are added after the header item, so they always appear below the
        // title. They follow the same 14 dp spacing.
        cards()
    }
}

/**
 * A whole PremiumCard that is one tap target, shared by Tools and Settings. onClick is typed
 * () -> Any? so the Open*CenterReference classes fit as they are.
 */
@Composable
internal fun ClaireNavCard(icon: ImageVector, title: String, body: String, onClick: () -> Any?) {
    // clip runs before clickable, so the press ripple is cut to the 30 dp rounded corners of the
    // card. Swapping the two would let the ripple show as a square.
    PremiumCard(Modifier.clip(RoundedCornerShape(30.dp)).clickable { onClick() }) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, with no content description; the title text below carries
            // the meaning for accessibility.
            Icon(icon, null, modifier = Modifier.size(30.dp), tint = MaterialTheme.colorScheme.primary)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, color = Color.White, fontWeight = FontWeight.Bold)
                Text(body, color = Color.White.copy(alpha = 0.66f))
            }
        }
    }
}
