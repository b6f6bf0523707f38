/*
 * Builds one scrollable onboarding screen that explains what the app does with the camera, account
 * login and local data before camera access is granted. PermissionScreen stacks a fixed sequence
 * of cards in a LazyColumn. Only the camera card takes input, and it forwards its button press to
 * the onRequest callback supplied by the caller. Every other helper is stateless,
 * reading only its arguments, MaterialTheme colours and build-time configuration, so recomposition
 * redraws the same content each time. PermissionPill and PermissionLine are small building blocks
 * reused by the hero banner and the account card; the auth screens' status badge is a PermissionPill.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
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
import com.oblatia.claire.BuildConfig
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.ui.theme.ClaireDark
import com.oblatia.claire.ui.theme.ClaireMuted
import com.oblatia.claire.ui.theme.ClaireText

/**
 * Hosts the whole explainer but never checks or requests a permission itself. The caller must pass
 * an onRequest that does the request and must decide when to stop showing this screen. The content
 * order is fixed: hero, camera, account and network, notifications, photos, then a security
 * summary.
 */
@Composable
fun PermissionScreen(onRequest: () -> Unit) {
    // The near-black backdrop fills the screen behind the list, so any area not covered by a card
    // keeps the dark background.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark),
        contentAlignment = Alignment.TopStart
    ) {
        // Each item block below is a separate lazy item, composed only when it scrolls near view,
        // and animateContentSize animates the list's own size when that size changes. The 132dp
        // bottom padding leaves empty space below the last card once scrolled to the end, and
        // spacedBy(16.dp) puts a fixed gap between items.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .animateContentSize(),
            contentPadding = PaddingValues(
                start = 22.dp,
                top = 54.dp,
                end = 22.dp,
                bottom = 132.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item {
                PermissionHero()
            }
            item {
                // Passes the caller's callback through unchanged, and this is the only route from
                // the screen back to its caller.
                CameraAccessCard(onRequest)
            }
            item {
                AuthAndNSRCard()
            }
            item {
                NotificationPermissionCard()
            }
            item {
                PhotosPermissionCard()
            }
            item {
                // ContractCard receives a title and a list of three strings, and ContractCard
                // decides how they are drawn.
                ContractCard(
                    title = "Security",
                    items = listOf(
                        "AES-256-GCM local encryption",
                        "Secure Unlock support compatible with biometric settings",
                        "Local-first processing under the current app scope",
                    ),
                )
            }
        }
    }
}

/**
 * Top banner built from plain layout primitives rather than PremiumCard, so its gradient, 36dp
 * corners and border are all set here.
 */
@Composable
internal fun PermissionHero() {
    // Modifier order matters here. Background and border share the same 36dp shape so the outline
    // traces the fill, and padding comes last so the 22dp inset applies to the content inside the
    // painted area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF1A222C), Color(0xFF10161D)),
                ),
                RoundedCornerShape(36.dp),
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(36.dp))
            .padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // A 78dp circle filled with a radial gradient, from the primary colour at 34% alpha to
        // transparent, sits behind the 44dp icon. This gives a soft halo that fades out before the
        // circle's edge.
        Box(
            modifier = Modifier
                .size(78.dp)
                .background(
                    Brush.radialGradient(
                        listOf(MaterialTheme.colorScheme.primary.copy(alpha = 0.34f), Color.Transparent),
                    ),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null because the icon is decorative, and the headline below
            // carries the meaning for accessibility.
            Icon(
                Icons.Default.Security,
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        Text(
            "Privacy Protected",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            "Claire is designed as a local-first QR and barcode scanner. Camera frames are processed directly on the device while account login is handled separately through secure authentication.",
            color = Color.White.copy(alpha = 0.66f),
        )
        // The pills are split into two rows of three because a Row does not wrap, so more pills in
        // one row would push past the card's width.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            PermissionPill(Icons.Default.Lock, "Local")
            PermissionPill(Icons.Default.CloudOff, "No Cloud")
            PermissionPill(Icons.Default.EnhancedEncryption, "AES-256")
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            PermissionPill(Icons.Default.QrCode2, "Scanner")
            PermissionPill(Icons.Default.Login, "Login")
            PermissionPill(Icons.Default.NetworkCheck, "NSR")
        }
    }
}

/**
 * Only interactive card on the screen. Its button calls onRequest directly and keeps no local
 * state about whether access was granted.
 */
@Composable
private fun CameraAccessCard(onRequest: () -> Unit) {
    PremiumCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.CameraAlt,
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Column {
                Text(
                    "Camera Access Required",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    "Enable scanner engine",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Text(
            "Oblatia Claire uses camera access only for live QR and barcode scanning. Camera frames are processed locally for recognition and are not automatically saved as photos or videos.",
            color = Color.White.copy(alpha = 0.7f),
        )
        Text(
            "Local scanning • AES-256-GCM vault • NSR network awareness",
            color = Color.White.copy(alpha = 0.58f),
        )
        // RoundedCornerShape(50) is a percentage, so each corner radius is half the button height
        // and both ends become fully round.
        Button(
            onClick = onRequest,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            contentPadding = PaddingValues(vertical = 14.dp),
        ) {
            // The transition spec runs whenever targetState changes, sliding both the outgoing and
            // the incoming label toward the left inside the button.
            AnimatedContent(
                targetState = "Enable Camera",
                transitionSpec = {
                    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left) togetherWith
                        slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left)
                },
                label = "permission_cta",
            ) { label ->
                Text(label)
            }
        }
    }
}

/**
 * Lists account and network statements as dotted lines under one headline inside a single
 * PremiumCard.
 */
@Composable
internal fun AuthAndNSRCard() {
    PremiumCard {
        Text(
            "Account & Network Security Runtime",
            color = ClaireText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        PermissionLine("Universal Login redirects to the configured OblatiaID external page.")
        // Shows the value compiled into BuildConfig verbatim, so the text matches whatever the
        // build defines. It is plain text, not a link, and nothing here opens it.
        PermissionLine(BuildConfig.OBLATIA_AUTH_URL)
        PermissionLine("After signing in on auth-portal.example, return to Claire to coordinate NSR actions.")
        PermissionLine("The saved user is kept as a local session until you log out.")
        PermissionLine("NSR monitors local VPN, DNS, endpoint, and duplication indicators.")
        PermissionLine("NSR uses local secrets and on-device key storage only.")
    }
}

/**
 * One bullet row, made of a 7dp dot followed by text at 66% white. The 50% corners on a square
 * make the dot a circle. Because the Row centres vertically, multi-line text puts the dot level
 * with the middle of the text block rather than its first line.
 */
@Composable
internal fun PermissionLine(text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(7.dp)
                .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(50)),
        )
        Text(text, color = Color.White.copy(alpha = 0.66f))
    }
}

/**
 * Compact label chip of the hero banner and the auth status badge. Background, border and padding follow the same
 * order as the hero, so the 12 by 8 dp inset sits inside the painted pill.
 */
@Composable
internal fun PermissionPill(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
        // maxLines = 1 together with softWrap = false keeps each label on a single line. If the
        // row is too narrow, the text is cut off instead of wrapping.
        Text(
            text,
            color = Color.White.copy(alpha = 0.76f),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            softWrap = false,
        )
    }
}

@Composable
internal fun NotificationPermissionCard() {
    PremiumCard {
        // This card takes its colours from ClaireText and ClaireMuted rather than
        // the alpha-dimmed whites used in the hero and camera cards.
        Text("Notifications (NSR Ready)", color = ClaireText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text("Used only when Android requires notification access for local alerts.", color = ClaireMuted)
        Button(
            onClick = {},
            enabled = false,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
        ) { Text("Enable Notifications") }
    }
}

@Composable
internal fun PhotosPermissionCard() {
    PremiumCard {
        // Same layout as the notification card: a title, one explanation line and a full-width
        // pill-shaped button.
        Text("Photos (Scan from gallery only)", color = ClaireText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text("Optional permission for QR Code Photo Scan from gallery.", color = ClaireMuted)
        Button(
            onClick = {},
            enabled = false,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
        ) { Text("Enable Photos") }
    }
}

/**
 * Titled card that lists each string as a PermissionLine, in the order given.
 */
@Composable
private fun ContractCard(title: String, items: List<String>) {
    PremiumCard {
        Text(title, color = ClaireText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        items.forEach { PermissionLine(it) }
    }
}
