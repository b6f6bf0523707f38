/*
 * Chooses which authentication screen to show from the state emitted by AuthViewModel, and passes
 * the camera permission and ScannerViewModel on to the scanner once a signed-in user has accepted
 * the terms. AuthRoot collects the view model's UI state and keys an AnimatedContent on its
 * authState field. Each state maps to a screen: a loading card, the verification screen, the terms
 * or scanner screen, or the login, create-account and forgot-password flow. User actions go to the
 * view model as method references, so these screens hold no auth state. Terms acceptance is the
 * exception: it is stored in TermsPrefs and mirrored in a local remembered flag.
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.oblatia.claire.auth.AuthState
import com.oblatia.claire.auth.TermsPrefs
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.ui.ScannerScreen
import com.oblatia.claire.ui.theme.ClaireDark

@Composable
fun AuthRoot(
    cameraGranted: Boolean,
    scannerViewModel: ScannerViewModel,
    onGuestContinue: () -> Unit = {},
) {
    // viewModel() returns the instance owned by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same AuthViewModel and its state.
    val viewModel: AuthViewModel = viewModel()
    // Each new value emitted by uiState recomposes this function, and through it whichever screen
    // is showing.
    val authUiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The stored preference is read only on the first composition. After that, the local flag is
    // the source of truth, and onAccept updates both the flag and the preference.
    var hasAcceptedTerms by remember { mutableStateOf(TermsPrefs.hasAcceptedTerms(context)) }

    // animateContentSize smooths any size change of the content while AnimatedContent swaps
    // screens inside this box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .animateContentSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Transitions run only when authUiState.authState changes; edits to other fields within the
        // same state recompose in place. The enter animation fades in over 320 ms and scales from
        // 0.985 over 360 ms, while the exit runs for 220 ms at the same time.
        AnimatedContent(
            targetState = authUiState.authState,
            transitionSpec = {
                (fadeIn(animationSpec = tween(durationMillis = 320, easing = FastOutSlowInEasing)) +
                    scaleIn(
                        animationSpec = tween(durationMillis = 360, easing = FastOutSlowInEasing),
                        initialScale = 0.985f,
                    )) togetherWith
                    (fadeOut(animationSpec = tween(durationMillis = 220)) +
                        scaleOut(
                            animationSpec = tween(durationMillis = 220),
                            targetScale = 0.985f,
                        ))
            },
            label = "AuthRootTransition",
        ) { state ->
            when (state) {
                AuthState.Loading -> {
                    AuthLoadingScreen()
                }

                // The Back action signs the user out instead of only changing screens, which moves
                // authState away from EmailVerificationRequired.
                AuthState.EmailVerificationRequired -> {
                    // authUiState is read from the outer collected state, so during the exit
                    // animation the outgoing screen still shows the latest values.
                    VerificationScreen(
                        authUiState = authUiState,
                        onCheckVerification = viewModel::reloadVerificationStatus,
                        onResendVerification = viewModel::sendVerificationEmail,
                        onBack = viewModel::signOut,
                    )
                }

                AuthState.LoggedIn -> {
                    // A logged-in session is held at the terms screen until the flag is true,
                    // whatever the view model reports.
                    if (!hasAcceptedTerms) {
                        TermsConditionsScreen(
                            onAccept = {
                                TermsPrefs.setAcceptedTerms(context, true)
                                hasAcceptedTerms = true
                            },
                            onBack = {
                                // Sign out locally, which returns to the auth flow.
                                viewModel.signOut()
                                hasAcceptedTerms = false
                            },
                        )
                    } else {
                        // Signing out from the scanner changes authState, which plays the
                        // transition back to the authentication flow.
                        ScannerScreen(
                            cameraGranted = cameraGranted,
                            viewModel = scannerViewModel,
                            onSignOut = { viewModel.signOut() },
                        )
                    }
                }

                else -> {
                    // Every AuthState not matched above ends up here, and the mode callbacks and
                    // the three content lambdas are passed in together. For example, a reset link
                    // sent from ForgotPasswordScreen returns to login through the same openLogin
                    // call that onLoginMode uses.
                    AuthenticationScreen(
                        uiState = authUiState,
                        onLoginMode = viewModel::openLogin,
                        onCreateMode = viewModel::openCreateAccount,
                        onForgotMode = viewModel::openForgotPassword,
                        onContinueGuest = {
                            onGuestContinue()
                            viewModel.continueAsGuest()
                        },
                        loginContent = {
                            LoginScreen(
                                authUiState = authUiState,
                                onEmailChange = viewModel::updateEmail,
                                onPasswordChange = viewModel::updatePassword,
                                onTogglePasswordVisibility = viewModel::togglePasswordVisibility,
                                onSignIn = viewModel::signIn,
                            )
                        },
                        createContent = {
                            CreateAccountScreen(
                                authUiState = authUiState,
                                onFullNameChange = viewModel::updateFullName,
                                onEmailChange = viewModel::updateEmail,
                                onPasswordChange = viewModel::updatePassword,
                                onConfirmPasswordChange = viewModel::updateConfirmPassword,
                                onTogglePasswordVisibility = viewModel::togglePasswordVisibility,
                                onTermsAcceptedChange = viewModel::updateTermsAccepted,
                                onCreateAccount = viewModel::createAccount,
                            )
                        },
                        forgotContent = {
                            ForgotPasswordScreen(
                                authUiState = authUiState,
                                onEmailChange = viewModel::updateEmail,
                                onSendPasswordReset = viewModel::sendPasswordReset,
                                onBackToLogin = viewModel::openLogin,
                            )
                        },
                    )
                }
            }
        }
    }
}

/**
 * Shown while authState is Loading. It renders a centered glass card holding a spinner and a
 * status line.
 */
@Composable
private fun AuthLoadingScreen() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The 24 dp padding keeps the card clear of the screen edges on narrow displays.
        AuthGlassCard(modifier = Modifier.padding(24.dp)) {
            CircularProgressIndicator()
            Text("Checking your session…", color = Color.White)
        }
    }
}
