package com.oblatia.claire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.scanner.ScannerViewModel

/**
 * The hub every info center returns to. Each card opens its center through the bound
 * viewModel::openXxxCenter reference.
 */
@Composable
fun ClaireSettingsScreen(vm: ScannerViewModel, onSignOut: () -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFF05070A)),
        contentPadding = PaddingValues(start = 18.dp, top = 54.dp, end = 18.dp, bottom = 148.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Settings", color = Color.White, style = MaterialTheme.typography.headlineLarge)
                Text(vm.secureVaultLabel, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            }
        }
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
