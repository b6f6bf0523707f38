/*
 * Renders a static, scrollable legal screen for the app: a fixed top bar above a lazy list that
 * holds a hero card, a financial warning card and seven numbered policy cards. All of the text is
 * hard-coded in these composables. The view model is used only to handle the top bar's back
 * action. LegalCard draws every numbered entry, and the private LegalPill is used only by the hero
 * card.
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
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Storage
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
 * The view model supplies only the back handler, passed as a method reference to openSettings, so
 * this screen reads no state from it and recomposes only when its parent does.
 */
@Composable
fun ClaireLegalCenter(viewModel: ScannerViewModel) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
    ) {
        // The top bar sits outside the LazyColumn, so it stays in place while the cards scroll
        // beneath it.
        PremiumTopBar(
            title = "Legal Center",
            subtitle = "Terms, authentication, NSR and responsibility",
            showBack = true,
            onBack = viewModel::openSettings
        )

        // The bottom content padding of 148dp is much larger than the 18dp on the other sides,
        // which leaves that much empty scroll space after the last card. animateContentSize
        // animates any change in the list's measured size instead of snapping to it.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .animateContentSize(),
            contentPadding = PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 148.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Each item is its own lazy slot and is composed only when it scrolls into view. The
            // two unnumbered cards always come first.
            item { LegalHeroCard() }
            item { LegalWarningCard() }

            // The section numbers are part of each title string and are not derived from list
            // position. Inserting or reordering items therefore means renumbering the following
            // titles by hand.
            item {
                LegalCard(
                    Icons.Default.Login,
                    "1. Authentication",
                    "Oblatia Claire uses authentication to improve convenience, sync future preferences and support premium features. Authentication is optional for basic scanning unless a server-side script requires login for a process/function."
                )
            }

            item {
                LegalCard(
                    Icons.Default.Lock,
                    "2. Data Privacy",
                    "Oblatia Claire respects user privacy and does not sell personal data. Scanned links/files are processed only when the user chooses to process them. Local scan history is encrypted on-device."
                )
            }

            item {
                LegalCard(
                    Icons.Default.QrCodeScanner,
                    "3. Scanner Disclaimer",
                    "Oblatia Claire provides scanning assistance features, but users are responsible for scanning original, safe and legally owned content. Results are assistance data and must be reviewed by users."
                )
            }

            // This body repeats the warning card's message in shorter form. The two strings are
            // separate literals, so a wording change must be made in both places.
            item {
                LegalCard(
                    Icons.Default.Payment,
                    "4. Financial QR Warning",
                    "Do not use this app for payment QR code scanning, banking, wallet or financial transactions. Oblatia Claire will not be responsible for any financial loss or misuse."
                )
            }

            item {
                LegalCard(
                    Icons.Default.Code,
                    "5. Oblatia NSR Disclaimer",
                    "Oblatia NSR protects Oblatia projects and resources. Modification or custom rebuild without owner permission may be prohibited. NSR policies may evolve with updates."
                )
            }

            item {
                LegalCard(
                    Icons.Default.Storage,
                    "6. Storage Policy",
                    "Oblatia Claire stores important app data, scan history and AI cache locally on-device. Data is encrypted using AES-256 where applicable."
                )
            }

            item {
                LegalCard(
                    Icons.Default.Gavel,
                    "7. User Responsibility",
                    "Users are responsible for lawful usage, site permissions, credential choices and decisions made from scan results. Oblatia Claire is an assistance and learning ecosystem."
                )
            }
        }
    }
}

/**
 * Draws the introductory card. Its background and border use the same RoundedCornerShape(34.dp),
 * so the 1dp outline follows the gradient's corners; changing one radius without the other makes
 * them diverge.
 */
@Composable
fun LegalHeroCard() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF1A222C),
                        Color(0xFF0F151C)
                    )
                ),
                RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it and announce only the texts.
        Icon(Icons.Default.Gavel, null, Modifier.size(44.dp), tint = MaterialTheme.colorScheme.primary)
        Text(
            text = "Oblatia Claire Legal Center",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = "Authentication notices, privacy commitments, scanner limitations, financial warnings, Oblatia NSR policies, encrypted storage protections and user responsibilities for Oblatia Claire.",
            color = Color.White.copy(alpha = 0.66f)
        )
        // The three pills sit side by side with no wrapping. Each label has softWrap off and
        // maxLines 1, so it never breaks onto a second line.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            LegalPill(Icons.Default.Security, "Safety")
            LegalPill(Icons.Default.Gavel, "Terms")
            LegalPill(Icons.Default.Login, "Auth")
        }
    }
}

/**
 * Follows the same layout as the hero card, but its gradient, border and icon use fixed amber
 * colors instead of the theme's primary color, so theme changes do not recolor this card.
 */
@Composable
fun LegalWarningCard() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF3A2410),
                        Color(0xFF17100A)
                    )
                ),
                RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color(0xFFFFC107).copy(alpha = 0.32f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(Icons.Default.Payment, null, Modifier.size(38.dp), tint = Color(0xFFFFD54F))
        Text(
            text = "Important Financial QR Warning",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = "Do not use this app for payment, banking, UPI, wallet, crypto, investment or financial QR codes. Use only official banking or payment apps for financial QR scanning. Oblatia Claire will not be responsible for any financial loss or misuse.",
            color = Color.White.copy(alpha = 0.78f)
        )
    }
}

/**
 * Draws a numbered policy entry inside PremiumCard, with the icon on the left and the title and
 * body stacked 6dp apart on the right. Top alignment keeps the icon level with the title when the
 * body wraps over several lines.
 */
@Composable
fun LegalCard(
    icon: ImageVector,
    title: String,
    body: String
) {
    PremiumCard {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, null, Modifier.size(30.dp), tint = MaterialTheme.colorScheme.primary)
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(title, color = Color.White, fontWeight = FontWeight.Bold)
                // The body text is drawn at 0.66 alpha, matching the hero description, so both
                // read as secondary to their white titles.
                Text(body, color = Color.White.copy(alpha = 0.66f))
            }
        }
    }
}

/**
 * RoundedCornerShape(50) takes a percentage, so each corner is rounded by 50% of the shorter side,
 * which gives the pill fully round ends at any label length.
 */
@Composable
private fun LegalPill(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 16dp icon is centered vertically against the single-line label, because the Row uses
        // CenterVertically rather than the Top alignment used in LegalCard.
        Icon(icon, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
        Text(
            text,
            color = Color.White.copy(alpha = 0.76f),
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
