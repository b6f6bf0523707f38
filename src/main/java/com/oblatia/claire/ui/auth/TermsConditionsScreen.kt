/*
 * Shows a terms screen that the user must scroll to the end of before they can accept. A
 * remembered LazyListState drives both the scrolling list and a derived flag for whether the last
 * items are visible. That flag feeds the header text and progress bar and the enabled state of the
 * accept button. The header and bottom bar stay fixed while the list between them scrolls, and the
 * caller's onAccept and onBack callbacks are passed straight to the two bottom buttons.
 */
package com.oblatia.claire.ui.auth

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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.ui.theme.ClaireDark

@Composable
fun TermsConditionsScreen(
    onAccept: () -> Unit,
    onBack: () -> Unit
) {
    // One list state is shared by the LazyColumn and the bottom-reached check, so the check always
    // reads the layout of the list on screen.
    val listState = rememberLazyListState()
    // derivedStateOf recomputes whenever the list layout changes, but it only triggers
    // recomposition when the Boolean result flips. Scrolling back up clears the flag again and
    // disables OK. If every item fits on screen, the flag is true from the first layout.
    val hasReachedBottom by remember {
        derivedStateOf { termsHasReachedBottom(listState) }
    }
    // animateContentSize animates any change in this Column's measured size.
    Column(
        Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .animateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header sits outside the LazyColumn, so it stays put while the terms scroll beneath
        // it.
        TermsHeader(hasReachedBottom)
        // weight(1f) gives the list whatever height the header and bottom bar leave free, which
        // keeps the bar pinned to the bottom edge.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            termsItems()
        }
        // The same flag gates the accept button, so the header message and the button always
        // agree.
        TermsBottomBar(hasReachedBottom, onAccept, onBack)
    }
}

// The terms count as read once one of the last two items is visible.
private fun termsHasReachedBottom(listState: LazyListState) =
    (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 2 && listState.layoutInfo.totalItemsCount > 0

/**
 * The items are emitted in order as 13 entries: the hero card, the warning card and 11 topic
 * cards. With 13 items the check needs the last visible index to be at least 11, which is "User
 * Responsibility" or "Continued Use". Before the first layout, the item count is 0 and the check
 * returns false. Adding or removing items here moves which cards unlock acceptance.
 */
private fun LazyListScope.termsItems() {
    // Index 0. It can only unlock acceptance if the whole list fits on screen.
    item { TermsHeroCard() }
    item { TermsWarningCard() }
    item {
        TermsCard(
            Icons.Default.Lock,
            "Authentication",
            "You must authenticate to use the scanner. The QR scanning screen is never shown before authentication succeeds."
        )
    }
    item {
        TermsCard(
            Icons.Default.CameraAlt,
            "Camera Permission",
            "Scanning requires camera access. If permission is denied, the app will show a friendly error with an Enable Camera button."
        )
    }
    item {
        TermsCard(
            Icons.Default.DocumentScanner,
            "What The App Reads",
            "Claire only displays raw QR content, detected type, warning-safe preview, risk level, and connected URL context if valid."
        )
    }
    item {
        TermsCard(
            Icons.Default.AccountBalance,
            "Financial QR Warning",
            "Claire is not a bank, UPI, wallet, payment, investment, or financial verification app."
        )
    }
    item {
        TermsCard(
            Icons.Default.Language,
            "Browser Link Protection",
            "URL browsing uses a secure in-app browser, Oblatia NSR protection when enabled, internet download restrictions, filename warnings, file integrity checks, enabled-onion Tor support, and HTTPS warnings."
        )
    }
    item {
        TermsCard(
            Icons.Default.Storage,
            "Local Storage",
            "Known QR signals, threat patterns, blocked domains, settings, and logs are stored locally using encrypted storage."
        )
    }
    item {
        TermsCard(
            Icons.Default.RestartAlt,
            "Memory Protection",
            "Closing the app wipes temporary browser sessions, clears active memory, and requires authentication again on next launch."
        )
    }
    item {
        TermsCard(
            Icons.Default.WifiOff,
            "Offline Mode",
            "Claire protects as much as possible on-device. Offline detection cannot replace backend-powered threat hunting and may be limited."
        )
    }
    item {
        TermsCard(
            Icons.Default.Security,
            "No Absolute Protection",
            "Claire reduces risk using local security layers. It is not guaranteed protection against every QR threat."
        )
    }
    // Index 11. Once this card becomes visible, the bottom-reached check turns true.
    item {
        TermsCard(
            Icons.Default.Person,
            "User Responsibility",
            "Do not scan QR codes from untrusted sources and always verify links before opening or downloading."
        )
    }
    // Index 12, the final item. Seeing it also satisfies the check.
    item {
        TermsCard(
            Icons.Default.Gavel,
            "Continued Use",
            "Continued use means you accept these terms, including the financial QR warning."
        )
    }
}

/**
 * Renders the fixed title, a status line and a progress bar, all driven only by the reached-bottom
 * flag.
 */
@Composable
private fun TermsHeader(hasReachedBottom: Boolean) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(ClaireDark)
            .padding(start = 18.dp, top = 46.dp, end = 18.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Terms & Conditions",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge
        )
        // The message and its colour switch together. The theme primary colour marks the reviewed
        // state, and faded white marks the waiting state.
        Text(
            if (hasReachedBottom) "Terms reviewed. You may continue." else "Please scroll to the end to enable the green OK button.",
            color = if (hasReachedBottom) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = .62f),
            fontWeight = FontWeight.SemiBold
        )
        // Progress is not the real scroll fraction. It shows a fixed 0.42 until the bottom is
        // reached, then jumps to 1. The lambda form lets the indicator read the value at draw
        // time.
        LinearProgressIndicator(
            progress = { if (hasReachedBottom) 1f else .42f },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(alpha = .08f)
        )
    }
}

/**
 * Opening card of the list, with a gradient background and a matching rounded border.
 */
@Composable
private fun TermsHeroCard() {
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF172430), Color(0xFF0A0F14))),
                RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color.White.copy(alpha = .12f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it and read only the texts.
        Icon(
            Icons.Default.Gavel,
            null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(44.dp)
        )
        Text(
            "Review Before Continuing",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            "These terms explain authentication, scanner use, financial QR warnings, local encryption, Oblatia NSR, offline protection and user responsibility.",
            color = Color.White.copy(alpha = .66f)
        )
    }
}

/**
 * Second item, styled apart from the generic cards to set the financial disclaimer off from them.
 * The same point appears again as its own TermsCard further down.
 */
@Composable
private fun TermsWarningCard() {
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF3A2410), Color(0xFF17100A))),
                RoundedCornerShape(32.dp)
            )
            .border(1.dp, Color(0xFFFFC107).copy(alpha = .32f), RoundedCornerShape(32.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Icon(Icons.Default.Payment, null, tint = Color(0xFFFFD54F), modifier = Modifier.size(34.dp))
        Text(
            "Important Financial QR Warning",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            "Oblatia Claire is not a banking, UPI, wallet, payment, investment or financial verification application.",
            color = Color.White.copy(alpha = .78f)
        )
    }
}

/**
 * Shared layout for every topic entry: an icon tinted with the theme primary colour, a bold title
 * and a dimmer body.
 */
@Composable
private fun TermsCard(icon: ImageVector, title: String, body: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = .1f),
                        Color.White.copy(alpha = .04f)
                    )
                ), RoundedCornerShape(30.dp)
            )
            .border(1.dp, Color.White.copy(alpha = .1f), RoundedCornerShape(30.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Icon(
            icon,
            null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(30.dp)
        )
        Text(
            title,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(body, color = Color.White.copy(alpha = .66f))
    }
}

/**
 * Bottom row with Back and accept buttons at equal width. Only the accept button depends on
 * enabled.
 */
@Composable
private fun TermsBottomBar(enabled: Boolean, onAccept: () -> Unit, onBack: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color(0xEE05070A))
            .padding(18.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Back is never disabled, so the user can leave without having scrolled.
        OutlinedButton(
            onClick = onBack,
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(50),
            contentPadding = PaddingValues(vertical = 14.dp)
        ) {
            Text("Back", fontWeight = FontWeight.Bold)
        }
        // When enabled is false, Compose ignores onAccept, so acceptance cannot happen before the
        // bottom is reached.
        Button(
            onClick = onAccept,
            modifier = Modifier.weight(1f),
            enabled = enabled,
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (enabled) Color(0xFF34C759) else Color.White.copy(alpha = .1f),
                contentColor = if (enabled) Color.Black else Color.White.copy(alpha = .36f),
                disabledContainerColor = Color.White.copy(alpha = .1f),
                disabledContentColor = Color.White.copy(alpha = .36f)
            ),
            contentPadding = PaddingValues(vertical = 14.dp)
        ) {
            // The label tells the user why the button is inactive instead of leaving it blank.
            Text(if (enabled) "OK" else "Scroll First", fontWeight = FontWeight.Bold)
        }
    }
}
