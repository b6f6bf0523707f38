/*
 * Shows a four-slide onboarding carousel and returns control to the caller through onFinished.
 * ClaireOnboardingScreen holds the current slide index in remembered state, and each press of the
 * main button moves it forward. AnimatedContent then swaps the hero card for the new slide.
 * OnboardingHeroCard draws one slide's icon, texts and three badge pills, PageDots marks the
 * current index, and OnboardingPill draws a single badge. onFinished runs from the last slide's
 * main button or from Skip on any slide, and the page index itself only ever increases.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.ui.theme.ClaireDark

@Composable
fun ClaireOnboardingScreen(
    onFinished: () -> Unit
) {
    // The list is built once under remember, so recompositions hand AnimatedContent the same slide
    // instances and it animates only when page changes. Every slide supplies exactly three badges,
    // which matches the three fixed pill slots in OnboardingHeroCard.
    val slides = remember {
        listOf(
            ClaireOnboardingSlide(
                icon = Icons.Default.QrCode2,
                title = "Oblatia Claire",
                subtitle = "Premium QR, barcode, Wi-Fi and link intelligence with a refined local-first scanner experience.",
                badge1 = "QR Scanner",
                badge2 = "Barcode",
                badge3 = "Wi-Fi QR"
            ),
            ClaireOnboardingSlide(
                icon = Icons.Default.CloudOff,
                title = "Private by Design",
                subtitle = "Camera frames are processed locally. No cloud scanning, no tracking and no account required for guest scanning.",
                badge1 = "No Cloud",
                badge2 = "Local",
                badge3 = "Private"
            ),
            ClaireOnboardingSlide(
                icon = Icons.Default.EnhancedEncryption,
                title = "Secure Local Vault",
                subtitle = "Saved scan history is protected with AES-256-GCM, Android Keystore-backed keys, random IVs and integrity verification.",
                badge1 = "AES-256",
                badge2 = "GCM",
                badge3 = "Keystore"
            ),
            ClaireOnboardingSlide(
                icon = Icons.Default.VerifiedUser,
                title = "Verified Access",
                subtitle = "Sign in with Oblatia email/password, create an account, reset passwords and verify email before authenticated access.",
                badge1 = "Login",
                badge2 = "Create",
                badge3 = "Verify"
            )
        )
    }

    // Holds the index into slides, kept within 0..slides.lastIndex (0..3 here) by the check in the
    // main button's onClick. Because it uses remember rather than rememberSaveable, a
    // configuration change such as rotation resets it to 0.
    var page by remember { mutableStateOf(0) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .padding(18.dp)
            .animateContentSize()
    ) {
        // SpaceBetween pins the header to the top and the buttons to the bottom, and the hero card
        // takes whatever space is left between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 44.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Claire Setup",
                color = Color.White.copy(alpha = 0.58f),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )

            // Enter fades in over 280 ms while scaling up from 0.96 over 360 ms, and exit fades
            // and shrinks to 0.98 in 180 ms; the two run together, so the outgoing card is gone
            // before the incoming one settles. The content lambda must render its own slide
            // parameter, not slides[page], so the outgoing card keeps its old content during the
            // exit.
            AnimatedContent(
                targetState = slides[page],
                transitionSpec = {
                    (
                        fadeIn(animationSpec = tween(280, easing = FastOutSlowInEasing)) +
                            scaleIn(animationSpec = tween(360), initialScale = 0.96f)
                        ) togetherWith (
                        fadeOut(animationSpec = tween(180)) +
                            scaleOut(animationSpec = tween(180), targetScale = 0.98f)
                        )
                },
                label = "ClaireOnboardingSlide"
            ) { slide ->
                OnboardingHeroCard(slide = slide)
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Receives the same page index as the AnimatedContent target, so the highlighted
                // dot always matches the card shown.
                PageDots(count = slides.size, selected = page)

                // On pages 0–2 a tap advances page by one, for example from 2 to 3. On page 3 the
                // tap calls onFinished and leaves page unchanged, so each further tap calls
                // onFinished again.
                Button(
                    onClick = {
                        if (page < slides.lastIndex) page += 1 else onFinished()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(50),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 15.dp)
                ) {
                    // The icon and the label below it use the same page == slides.lastIndex test
                    // as onClick, so "Continue to Login" appears exactly when the next tap will
                    // finish rather than advance.
                    Icon(
                        if (page == slides.lastIndex) Icons.Default.Login else Icons.Default.QrCode2,
                        contentDescription = null
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (page == slides.lastIndex) "Continue to Login" else "Continue",
                        fontWeight = FontWeight.Bold
                    )
                }

                // Skip calls onFinished directly from any page without changing page, so it ends
                // onboarding even on the first slide.
                TextButton(
                    onClick = onFinished,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Skip")
                }
            }
        }
    }
}

/**
 * Reads only the fields of the given slide. The background gradient and the border share the same
 * 38 dp shape, so the outline follows the gradient's corners, and padding comes after both so the
 * content sits inside the border.
 */
@Composable
private fun OnboardingHeroCard(
    slide: ClaireOnboardingSlide
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF172430),
                        Color(0xFF0A0F14)
                    )
                ),
                RoundedCornerShape(38.dp)
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(38.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Two nested layers: a 96 dp circle whose radial glow fades from translucent primary to
        // transparent at its edge, and a 70 dp rounded tile centred inside it. The 40 dp icon is
        // tinted with the theme's primary colour, so the glow and the icon follow the active
        // colour scheme.
        Box(
            modifier = Modifier
                .size(96.dp)
                .background(
                    Brush.radialGradient(
                        listOf(MaterialTheme.colorScheme.primary.copy(alpha = 0.34f), Color.Transparent)
                    ),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.18f),
                                Color.White.copy(alpha = 0.06f)
                            )
                        ),
                        RoundedCornerShape(24.dp)
                    )
                    .border(1.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(24.dp)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    slide.icon,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }

        Text(
            text = slide.title,
            color = Color.White,
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = slide.subtitle,
            color = Color.White.copy(alpha = 0.66f),
            style = MaterialTheme.typography.bodyLarge
        )

        // Each weighted Box gets an equal third of the row width after the two 8 dp gaps are
        // removed. Each pill fills its Box, so all three pills are the same width whatever their
        // text length.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(Modifier.weight(1f)) {
                OnboardingPill(slide.badge1)
            }
            Box(Modifier.weight(1f)) {
                OnboardingPill(slide.badge2)
            }
            Box(Modifier.weight(1f)) {
                OnboardingPill(slide.badge3)
            }
        }

        // The fill is the constant 0.98 on every slide and does not depend on page.
        LinearProgressIndicator(
            progress = { 0.98f },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(alpha = 0.08f)
        )

        Text(
            text = "Local-first scanner intelligence • Premium secure access",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Draws count dots and widens the one whose index equals selected. For count 4 and selected 1, the
 * widths are 9, 28, 9 and 9 dp, each with 4 dp of padding on both sides. If selected is outside 0
 * until count, every dot is drawn in the inactive style.
 */
@Composable
private fun PageDots(
    count: Int,
    selected: Int
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The index comparison is the only link to the carousel state, so callers must pass the
        // same zero-based index used to pick the slide.
        repeat(count) { index ->
            val active = index == selected
            Box(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .size(width = if (active) 28.dp else 9.dp, height = 9.dp)
                    .background(
                        color = if (active) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.22f),
                        shape = RoundedCornerShape(50)
                    )
            )
        }
    }
}

/**
 * Draws one badge as a fully rounded pill that fills the width its parent gives it, with a small
 * icon followed by the text.
 */
@Composable
private fun OnboardingPill(
    text: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Every pill shows the same Security icon whatever its text says.
        Icon(
            Icons.Default.Security,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(14.dp)
        )
        Spacer(Modifier.width(4.dp))
        // With softWrap false and maxLines 1, the text stays on one line. Text wider than a third
        // of the row is cut off at the pill's edge instead of wrapping and making the pills
        // different heights.
        Text(
            text = text,
            color = Color.White.copy(alpha = 0.76f),
            style = MaterialTheme.typography.bodySmall,
            softWrap = false,
            maxLines = 1
        )
    }
}
