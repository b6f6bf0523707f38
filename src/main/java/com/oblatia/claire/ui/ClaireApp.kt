/*
 * Picks the top-level screen from four flags: splash done, onboarding done, network online, and
 * the user's choice to scan offline. The when branches are ordered gates: splash, then onboarding,
 * then the offline prompt or offline scanner, and last AuthRoot. One ScannerViewModel is shared by
 * both scanner paths.
 */
package com.oblatia.claire.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import com.oblatia.claire.auth.OnboardingPrefs
import com.oblatia.claire.history.ScanHistoryRepository
import com.oblatia.claire.history.ScanHistoryStore
import com.oblatia.claire.network.rememberConnectivityState
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.ui.auth.AuthRoot

@Composable
fun ClaireApp(cameraGranted: Boolean) {
    // The application context outlives the Activity, so it is what the connectivity watcher,
    // history store and prefs receive.
    val ctx = LocalContext.current.applicationContext
    val isOnline by rememberConnectivityState(ctx)

    // The factory runs only when no instance exists for this owner, so recompositions reuse the
    // same ViewModel and history repository.
    val scannerViewModel: ScannerViewModel = viewModel(
        factory = ScannerViewModelFactory(ScanHistoryRepository(ScanHistoryStore(ctx)))
    )

    // Splash shows on every cold start, and rememberSaveable keeps it finished across
    // configuration changes.
    var splashCompleted by rememberSaveable { mutableStateOf(false) }

    var onboardingCompleted by rememberSaveable { mutableStateOf(false) }
    // Runs once per composition entry and overwrites the saved flag with the stored preference.
    LaunchedEffect(Unit) {
        onboardingCompleted = OnboardingPrefs.hasCompletedOnboarding(ctx)
    }

    // Offline fallback: user may choose to keep scanning without network.
    var offlineScannerMode by remember { mutableStateOf(false) }

    // Exit offline fallback as soon as network is back.
    LaunchedEffect(isOnline) {
        // Going offline again afterwards shows the offline prompt rather than the scanner.
        if (isOnline) offlineScannerMode = false
    }

    when {
        !splashCompleted -> ClaireSplashScreen(
            onContinue = { splashCompleted = true }
        )

        !onboardingCompleted -> ClaireOnboardingScreen(
            onFinished = {
                onboardingCompleted = true
                OnboardingPrefs.setCompletedOnboarding(ctx, true)
            }
        )

        !isOnline && !offlineScannerMode -> ClaireOfflineScreen(
            onRetry = { offlineScannerMode = false },
            onContinueWithoutNetwork = { offlineScannerMode = true }
        )

        // Reached only after the user picks continue-without-network while offline.
        !isOnline && offlineScannerMode -> ScannerScreen(
            cameraGranted = cameraGranted,
            viewModel = scannerViewModel
        )

        else -> AuthRoot(
            cameraGranted = cameraGranted,
            scannerViewModel = scannerViewModel
        )
    }
}
