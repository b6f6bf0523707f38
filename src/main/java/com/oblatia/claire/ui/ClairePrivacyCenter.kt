/*
 * Renders a scrollable privacy information screen in Jetpack Compose from a ScannerViewModel.
 * ClairePrivacyCenter stacks a top bar above a lazy list: a hero card, then a financial-QR
 * warning, then a fixed run of icon, title and body cards built with PrivacyPolicyCard. Only the
 * hero card reads view-model state: a vault label and a scan count that drives a progress bar and
 * a counter against a fixed limit of 200. The top bar's action forwards to openSettings, the
 * screen's only call back into the view model; all other text is fixed.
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
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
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
import androidx.compose.ui.unit.dp

import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.components.PremiumTopBar
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.ui.theme.ClaireDark

/**
 * Screen entry point. The view model goes only to the hero card and to the top bar's action
 * lambda; no other item reads or changes it.
 */
@Composable
fun ClairePrivacyCenter(viewModel: ScannerViewModel) {

    // animateContentSize animates changes in the column's measured size, and the dark background
    // covers the whole screen behind the list.
    Column(
        Modifier.fillMaxSize().background(ClaireDark).animateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The arguments are positional: title, subtitle and a flag passed as true, whose effect is
        // set inside PremiumTopBar. The trailing lambda runs when the bar's action fires.
        PremiumTopBar(
            "Privacy Center",
            "Login, local scanning and encrypted privacy",
            true
        ) { viewModel.openSettings() }

        // The bottom padding is 148dp against 18dp on the other sides, which leaves extra scroll
        // room below the last card. Items sit 14dp apart. Each card is its own lazy item, so it is
        // composed only as it nears the viewport.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(18.dp, 18.dp, 18.dp, 148.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {

            // Item order here is display order: the hero card is always first.
            item {

                PrivacyHeroCard(viewModel)

            }

            // The warning sits second, above every policy card, so it shows before any policy text
            // is scrolled to.
            item {

                PrivacyPriorityWarning()

            }

            // Each policy card takes an icon, a title and a body as literal strings, so changing
            // the wording means editing these calls directly.
            item {

                PrivacyPolicyCard(
                    Icons.Filled.Person,
                    "Optional Account",
                    "Oblatia account is only optional for cloud features like Claireynix AI and Honey storage. Core local scanning works without login."
                )

            }

            // LockOpen is used here and again for the clipboard card, so the two cards share an
            // icon.
            item {

                PrivacyPolicyCard(
                    Icons.Filled.LockOpen,
                    "Guest Mode",
                    "Guest users can scan QR and Barcode codes locally without backend synchronization or cloud storage."
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.Lock,
                    "Local Protection",
                    "PIN and biometric login exist as local device protection layers. They enable app security without requiring backend verification."
                )

            }

            item {

                // This card only shows text. Nothing in this file reads encryption settings, so
                // the wording has to be kept in line with the storage code by hand.
                PrivacyPolicyCard(
                    Icons.Filled.EnhancedEncryption,
                    "Encrypted Local History",
                    "Scan history is stored locally using AES-256 Android Keystore encryption with Authenticated Encryption (GCM)."
                )

            }

            item {

                // The 60-second period appears only in this text, with no constant tying it to any
                // clipboard logic.
                PrivacyPolicyCard(
                    Icons.Filled.LockOpen,
                    "Clipboard Protection",
                    "Clipboard auto-clear expires copied authenticator and QR sensitive data after 60 seconds."
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.Security,
                    "Sensitive Data Screenshot Protection",
                    "Security surfaces and Authenticator surfaces disable screenshots and recent-app previews to protect OTP codes, QR sensitive details and Honey data."
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.CloudOff,
                    "No Scan Upload Policy",
                    "QR and Barcode scan content is NOT uploaded to cloud servers automatically. Scanning and verification work locally inside the device."
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.Shield,
                    "Claireynix AI Privacy",
                    "Uploads are disabled by default. Manual selected-content sharing is only used when enabled by the user."
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.Settings,
                    "Local Settings",
                    "Theme mode, security preferences, scan history and authenticator setup remain locally on-device."
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.HelpOutline,
                    "Help & Compliance",
                    "Oblatia Claire follows offline-first and privacy-conscious design principles inspired by Google Play and Android privacy guidance."
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.Info,
                    "Version",
                    "Oblatia Claire Version — 1.0"
                )

            }

            item {

                PrivacyPolicyCard(
                    Icons.Filled.Assignment,
                    "Open Source Licenses",
                    "Oblatia Claire contains third-party open source licenses including Google ML Kit and Android Jetpack. These licenses may require attribution, notices, and copyright disclosure."
                )

            }

            // Last list item. The 148dp bottom padding follows it.
            item {

                PrivacyPolicyCard(
                    Icons.Filled.DeleteForever,
                    "Data Ownership & Control",
                    "Encrypted scan history, hidden scans, pinned scans, bookmarks, favorites, tags, password vault and Honey Status are User-Owned Data. Users can manually delete encrypted scan history, clear all data or remove local storage through the app. Deleted user data cannot be recovered after permanent deletion."
                )

            }

        }

    }

}

/**
 * Reads two view-model values, secureVaultLabel and totalScans, and builds everything else from
 * fixed content.
 */
@Composable
private fun PrivacyHeroCard(viewModel: ScannerViewModel) {

    // Modifier order matters: the gradient and the border share one 34dp rounded shape, so the
    // outline follows the gradient's corners. Padding comes last, so the content is inset inside
    // both.
    Column(
        Modifier.fillMaxWidth().background(
            Brush.verticalGradient(listOf(Color(0xFF1A222C), Color(0xFF0F151C))),
            RoundedCornerShape(34.dp)
        ).border(1.dp, Color.White.copy(0.12f), RoundedCornerShape(34.dp)).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // A null contentDescription makes the icon decorative for accessibility services.
        Icon(
            Icons.Filled.PrivacyTip,
            null,
            Modifier.size(44.dp),
            tint = MaterialTheme.colorScheme.primary
        )

        Text(
            "Privacy by Design",
            color = Color.White,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        Text(
            "Optional Oblatia login, local scanning, encrypted history, no cloud scan uploads and user-controlled data clearing.",
            color = Color.White.copy(0.66f)
        )

        // The label is shown exactly as the view model supplies it, in the theme's primary color.
        Text(
            viewModel.secureVaultLabel,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )

        // A Row does not wrap, so any pill added here has to fit the card's width next to the
        // other three.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {

            // The pill labels are fixed text and do not follow any view-model state.
            PrivacyPill(Icons.Filled.EnhancedEncryption, "AES-256")
            PrivacyPill(Icons.Filled.Security, "GCM")
            PrivacyPill(Icons.Filled.CloudOff, "No Cloud")

        }

        // Share of the 200-entry encrypted history in use
        LinearProgressIndicator(
            progress = { (viewModel.totalScans / 200f).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(0.08f),
        )

        // The limit of 200 is written both here and in the progress lambda, so both must change
        // together. With 150 scans the bar is at 0.75 and the text reads 150/200. With 250 the bar
        // is clamped to 1 but the text reads 250/200, because only the bar is clamped.
        Text(
            "Encrypted history usage: ${viewModel.totalScans}/200",
            color = Color.White.copy(0.58f),
            style = MaterialTheme.typography.bodySmall
        )

    }

}

/**
 * A small rounded badge pairing an icon with a short label, used only by the hero card.
 */
@Composable
private fun PrivacyPill(icon: ImageVector, text: String) {

    // RoundedCornerShape(50) sets 50 percent corners, which gives fully rounded ends. The
    // background and border use the same shape.
    Row(
        Modifier.background(Color.White.copy(0.08f), RoundedCornerShape(50)).border(1.dp, Color.White.copy(0.1f), RoundedCornerShape(50)).padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // A 16dp decorative icon in the theme's primary color, matching the hero card's accent.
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
 * Public and parameterless, so it renders the same notice wherever it is placed. It sets its own
 * gradient and amber border in place of PremiumCard, to stand apart from the policy cards.
 */
@Composable
fun PrivacyPriorityWarning() {

    Column(
        Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(Color(0xFF3A2410), Color(0xFF17100A))), RoundedCornerShape(32.dp)).border(1.dp, Color(0xFFFFC107).copy(0.32f), RoundedCornerShape(32.dp)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The icon tint is a fixed color rather than a theme color, so it stays the same
            // whatever the color scheme.
            Icon(
                Icons.Filled.Payment,
                null,
                Modifier.size(28.dp),
                tint = Color(0xFFFFD54F)
            )

            Text(
                "Financial QR Safety Notice",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )

        }

        // The body uses a higher alpha than the policy cards' body text, which makes the notice
        // easier to read.
        Text(
            "Not for payment, banking, UPI, wallet, crypto, investment or financial QR verification. Use official banking or payment apps for financial QR scanning.",
            color = Color.White.copy(0.78f)
        )

    }

}

/**
 * Public card composable that places its content in PremiumCard, so the card's surface styling
 * comes from there.
 */
@Composable
fun PrivacyPolicyCard(
    icon: ImageVector,
    title: String,
    body: String
) {

    PremiumCard {

        // Top alignment keeps the icon level with the title when a long body makes the text column
        // taller than the icon.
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

            // The column is measured after the fixed 30dp icon and gets the rest of the row's
            // width, so long body text wraps inside it.
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    title,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    body,
                    color = Color.White.copy(0.66f)
                )

            }

        }

    }

}
