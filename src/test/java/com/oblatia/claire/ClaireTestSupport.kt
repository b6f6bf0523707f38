package com.oblatia.claire

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.oblatia.claire.auth.OnboardingPrefs
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app under test, with WorkManager's test executor (robolectric.properties names it). */
class ClaireTestApplication : ClaireApplication() {
    override fun onCreate() {
        super.onCreate()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            this, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** Gives the active network the capabilities the app reads; [validated] decides online. */
fun setNetwork(validated: Boolean) {
    val manager = appContext.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** Before launch: onboarding already finished, so the splash leads on to the next screen. */
fun skipOnboarding() = OnboardingPrefs.setCompletedOnboarding(appContext, true)

fun AndroidComposeTestRule<*, *>.passSplash() {
    onNodeWithText("Continue").performClick()
    waitForIdle()
}

/** Splash, then Skip on the first onboarding slide. */
fun AndroidComposeTestRule<*, *>.passIntro() {
    passSplash()
    onNodeWithText("Skip").performClick()
    waitForIdle()
}

/** From a cold start with no validated network (Robolectric's default): the scanner, no sign-in. */
fun AndroidComposeTestRule<*, *>.openScannerOffline() {
    passIntro()
    onNodeWithText("Continue without network").performClick()
    waitForIdle()
}
