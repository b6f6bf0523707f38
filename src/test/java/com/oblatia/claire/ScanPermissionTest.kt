package com.oblatia.claire

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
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

    @Test
    fun scannerCardShowsTheExplainerUntilTheCameraIsGranted() {
        compose.openScannerOffline()
        compose.onNodeWithText("Camera Access Required").assertExists()
        compose.onNodeWithText("Enable Camera").assertExists()
        compose.onNodeWithText("Gallery").assertExists()

        val request = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        shadowOf(appContext as Application).grantPermissions(*request.requestedPermissions)
        val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        compose.waitForIdle()
        compose.onNodeWithText("Camera Access Required").assertDoesNotExist()
    }
}
