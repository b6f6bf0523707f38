package com.oblatia.claire

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import com.oblatia.claire.notifications.ClaireNotificationScheduler
import com.oblatia.claire.ui.ClaireApp
import com.oblatia.claire.ui.theme.OblatiaClaireTheme

class MainActivity : ComponentActivity() {

    private val cameraGranted = mutableStateOf(false)

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            results[Manifest.permission.CAMERA]?.let { cameraGranted.value = it }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ClaireNotificationScheduler.initialize(this)

        cameraGranted.value = ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        val wanted = buildList {
            if (!cameraGranted.value) add(Manifest.permission.CAMERA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) add(Manifest.permission.POST_NOTIFICATIONS)
        }
        if (wanted.isNotEmpty()) permissionLauncher.launch(wanted.toTypedArray())

        setContent {
            OblatiaClaireTheme { ClaireApp(cameraGranted.value) }
        }
    }

    override fun onStart() {
        super.onStart()
        ClaireNotificationScheduler.markAppOpened(this)
    }

    override fun onStop() {
        ClaireNotificationScheduler.markAppClosed(this)
        super.onStop()
    }
}
