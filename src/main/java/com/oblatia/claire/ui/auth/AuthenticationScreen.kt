/*
 * Draws the sign-in screen as one scrolling lazy list: a branded header, a two-segment
 * Login/Create switcher, the form for the current mode, a forgot-password link in Login mode only,
 * and a card of status badges with a guest button. The screen keeps no state of its own. It reads
 * only uiState.mode and passes every tap out through the callbacks it receives, so the switcher
 * and form change only after the caller updates uiState. The form bodies arrive as composable
 * slots, and AnimatedContent animates between them whenever the mode value changes.
 */
package com.oblatia.claire.ui.auth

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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.auth.AuthMode
import com.oblatia.claire.auth.AuthUiState
import com.oblatia.claire.ui.theme.ClaireDark

/**
 * Mode changes must come back in through uiState. Each on…Mode callback only reports the tap, and
 * the displayed mode stays the same until the caller supplies a new state.
 */
@Composable
fun AuthenticationScreen(
    uiState: AuthUiState,
    onLoginMode: () -> Unit,
    onCreateMode: () -> Unit,
    onForgotMode: () -> Unit,
    onContinueGuest: () -> Unit,
    loginContent: @Composable () -> Unit,
    createContent: @Composable () -> Unit,
    forgotContent: @Composable () -> Unit
) {
    // Items sit 14 dp apart, and the 148 dp bottom padding lets the last card scroll well clear of
    // the bottom edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .animateContentSize(),
        contentPadding = PaddingValues(
            start = 18.dp,
            top = 54.dp,
            end = 18.dp,
            bottom = 148.dp
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { AuthHero() }
        // The switcher gets only the Login and Create callbacks. Forgot-password mode is reached
        // only through the text button further down.
        item {
            AuthModeSwitcher(
                mode = uiState.mode,
                onLoginMode = onLoginMode,
                onCreateMode = onCreateMode
            )
        }
        item {
            // When the mode changes, the new content fades in over 260 ms while growing from 96%
            // scale over 320 ms. The old content fades and shrinks to 98% over 180 ms, so the
            // outgoing form is gone well before the incoming one settles.
            AnimatedContent(
                targetState = uiState.mode,
                transitionSpec = {
                    fadeIn(animationSpec = tween(260, easing = FastOutSlowInEasing)) +
                        scaleIn(animationSpec = tween(320), initialScale = 0.96f) togetherWith
                        fadeOut(animationSpec = tween(180)) +
                        scaleOut(animationSpec = tween(180), targetScale = 0.98f)
                },
                label = "AuthModeContent"
            ) { mode ->
                when (mode) {
                    AuthMode.Login -> loginContent()
                    AuthMode.CreateAccount -> createContent()
                    AuthMode.ForgotPassword -> forgotContent()
                    // VerifyEmail has no slot of its own and reuses the login form.
                    AuthMode.VerifyEmail -> loginContent()
                }
            }
        }
        // The link appears only in Login mode, so it vanishes once ForgotPassword is active. The
        // switcher still highlights Login in that mode, which gives the user a way back through
        // onLoginMode.
        if (uiState.mode == AuthMode.Login) {
            item {
                TextButton(
                    onClick = onForgotMode,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Forgot Password")
                }
            }
        }
        item {
            // The card's badges and text are fixed. Only the guest button reaches outside, through
            // onContinueGuest.
            AuthGlassCard {
                Text(
                    text = "Private Access Layer",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    AuthStatusBadge("Email Login", Icons.Default.Login)
                    AuthStatusBadge("Verified", Icons.Default.VerifiedUser)
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    AuthStatusBadge("AES-256", Icons.Default.EnhancedEncryption)
                    AuthStatusBadge("No Cloud Scans", Icons.Default.CloudOff)
                }
                Text(
                    text = "Authentication protects account access. QR scanning, scan intelligence and encrypted history remain designed around local-first processing.",
                    color = Color.White.copy(alpha = 0.66f)
                )
                // The guest path calls onContinueGuest directly, whatever the current mode is.
                OutlinedButton(
                    onClick = onContinueGuest,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(50)
                ) {
                    Text("Continue as Guest Mode")
                }
            }
        }
    }
}

/**
 * The header takes no parameters and does not depend on the auth state. The gradient fill and the
 * 1 dp border share the same 34 dp rounded shape, so the outline follows the painted corners.
 * Padding comes after background and border, so it insets only the contents and not the painted
 * area.
 */
@Composable
private fun AuthHero() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF172430),
                        Color(0xFF0A0F14)
                    )
                ),
                shape = RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(34.dp))
            .padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(
            imageVector = Icons.Default.QrCode2,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(46.dp)
        )
        Text(
            text = "Oblatia Claire",
            color = Color.White,
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Premium QR intelligence with secure account access, email verification and local-first privacy.",
            color = Color.White.copy(alpha = 0.66f)
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            AuthStatusBadge("Oblatia Auth", Icons.Default.Security)
            AuthStatusBadge("Email Verified", Icons.Default.VerifiedUser)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            AuthStatusBadge("Local Scans", Icons.Default.Lock)
            AuthStatusBadge("AES Vault", Icons.Default.EnhancedEncryption)
        }
    }
}

/**
 * ForgotPassword counts as the Login segment being selected, so the pill stays on Login while the
 * reset form shows. VerifyEmail matches neither check and leaves both segments unselected. Each
 * segment gets weight 1f, so the two split the row width equally.
 */
@Composable
private fun AuthModeSwitcher(
    mode: AuthMode,
    onLoginMode: () -> Unit,
    onCreateMode: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.09f),
                        Color.White.copy(alpha = 0.04f)
                    )
                ),
                shape = RoundedCornerShape(50)
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(50))
            .padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        AuthSegment(
            selected = mode == AuthMode.Login || mode == AuthMode.ForgotPassword,
            text = "Login",
            icon = Icons.Default.Login,
            modifier = Modifier.weight(1f),
            onClick = onLoginMode
        )
        AuthSegment(
            selected = mode == AuthMode.CreateAccount,
            text = "Create",
            icon = Icons.Default.PersonAdd,
            modifier = Modifier.weight(1f),
            onClick = onCreateMode
        )
    }
}

/**
 * Unselected segments still draw a transparent background and border, so the pill keeps the same
 * size and shape in both states. Only its colours change.
 */
@Composable
private fun AuthSegment(
    selected: Boolean,
    text: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The order of the modifiers matters. clickable sits after background and border but before
    // the horizontal padding, so the whole 48 dp pill, padding included, responds to taps and
    // shows the ripple.
    Row(
        modifier = modifier
            .height(48.dp)
            .background(
                if (selected) Color.White.copy(alpha = 0.14f) else Color.Transparent,
                RoundedCornerShape(50)
            )
            .border(
                1.dp,
                if (selected) Color.White.copy(alpha = 0.16f) else Color.Transparent,
                RoundedCornerShape(50)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description and the text next to it carries the label. In the
        // selected state both use the theme's primary colour, and in the unselected state both use
        // white at 58% opacity.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (selected) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.58f),
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = text,
            color = if (selected) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.58f),
            fontWeight = FontWeight.Bold
        )
    }
}
