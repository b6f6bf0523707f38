package com.oblatia.claire.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.oblatia.claire.scanner.ScannerViewModel

/**
 * The hub every info center returns to. Each card opens its center through the bound
 * viewModel::openXxxCenter reference.
 */
@Composable
fun ClaireSettingsScreen(vm: ScannerViewModel, onSignOut: () -> Unit) {
    ClaireNavPage("Settings", vm.secureVaultLabel, MaterialTheme.colorScheme.primary) {
        item { ClaireNavCard(Icons.Default.PrivacyTip, "Privacy Center", "Login, local scanning and encrypted privacy.", OpenPrivacyCenterReference(vm)) }
        item { ClaireNavCard(Icons.Default.EnhancedEncryption, "Encryption Center", "AES-256-GCM, login safety and local vault.", OpenEncryptionCenterReference(vm)) }
        item { ClaireNavCard(Icons.Default.PhoneAndroid, "Device Info", "Local scanner capability profile.", OpenDeviceInfoCenterReference(vm)) }
        item { ClaireNavCard(Icons.Default.Gavel, "Legal Center", "Terms, authentication, NSR and responsibility.", OpenLegalCenterReference(vm)) }
        item { ClaireNavCard(Icons.Default.NotificationsActive, "Notifications", "Smart reminders, tips and NSR alerts.", OpenNotificationCenterReference(vm)) }
        item { ClaireNavCard(Icons.Default.Info, "About Claire", "Version, platform and intelligence overview.", OpenAboutCenterReference(vm)) }
        item {
            OutlinedButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50)) {
                Text("Sign out")
            }
        }
    }
}
