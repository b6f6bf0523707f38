/*
 * Robolectric Compose tests of the camera permission flow on the scanner card. No rule grants the
 * camera here, so the app's runtime request stays queued on the shadow activity as an
 * ACTION_REQUEST_PERMISSIONS start. answerPermissionRequest finds that request, grants the asked
 * permissions in the shadow application when the answer is a grant, and sends back a result intent
 * in the system dialog's format. The "claire.camera.image" frame source is set only around the
 * granted case and is cleared in a finally block.
 */
package com.oblatia.claire

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ScanPermissionTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Answers the next system permission request with [result] for each permission it asks, as the
     * system's dialog does, and returns those permissions (none started: NoSuchElementException).
     */
    private fun answerPermissionRequest(result: Int): Array<String> {
        val shadow = shadowOf(compose.activity)
        // Drains the for-result starts until the permission request; any unrelated requests before
        // it are dropped.
        val request = generateSequence { shadow.nextStartedActivityForResult }
            .first { it.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS }.intent
        val asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Granting in the shadow application before the result arrives means a later permission
        // check by the app agrees with the answer delivered.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(appContext as Application).grantPermissions(*asked)
        val answer = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) { result })
        // RESULT_OK even for a denial, because the outcome travels in the results array as the
        // system dialog returns it.
        shadow.receiveResult(request, Activity.RESULT_OK, answer)
        compose.waitForIdle()
        return asked
    }

    @Test
    fun scannerCardShowsTheExplainerUntilTheCameraIsGranted() {
        compose.openScannerOffline()
        compose.onNodeWithText("Camera Access Required").assertExists()
        compose.onNodeWithText("Enable Camera").assertExists()
        compose.onNodeWithText("Gallery").assertExists()

        // Opening the scanner sends the camera request at once, and granting it removes the
        // explainer.
        assertTrue(Manifest.permission.CAMERA in answerPermissionRequest(PackageManager.PERMISSION_GRANTED))
        compose.onNodeWithText("Camera Access Required").assertDoesNotExist()
    }

    @Test
    fun enableCameraAsksForTheCameraAndAGrantShowsTheLiveCamera() {
        compose.openScannerOffline()
        // The first, automatic request is declined so that the explainer stays up for the button
        // test.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED)

        // The camera card, scrolled to the top of the explainer so its button is clear of the
        // card's action row. Declined from the button: the explainer stays and asks again.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        compose.onNodeWithText("Enable Camera").performClick()
        assertTrue(Manifest.permission.CAMERA in answerPermissionRequest(PackageManager.PERMISSION_DENIED))
        compose.onNodeWithText("Camera Access Required").assertExists()

        // Granted: the live camera replaces the explainer and its frames are scanned.
        val text = "claire camera granted"
        // Set before the grant so that the frames scanned right after the live camera appears show
        // this code.
        System.setProperty("claire.camera.image", scanQrPicture(text).path)
        try {
            compose.onNodeWithText("Enable Camera").performClick()
            assertTrue(Manifest.permission.CAMERA in answerPermissionRequest(PackageManager.PERMISSION_GRANTED))
            compose.onNodeWithText("Camera Access Required").assertDoesNotExist()
            compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        } finally {
            // Cleared even when an assertion fails, so later tests in the same JVM get no leftover
            // camera image.
            System.clearProperty("claire.camera.image")
        }
    }
}
