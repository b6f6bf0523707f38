package com.oblatia.claire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.network.rememberClaireNetworkState
import com.oblatia.claire.ui.theme.ClaireDark

/**
 * Shown while no validated network exists. The status card follows the live network state; the
 * buttons only report the choice back to ClaireApp.
 */
@Composable
fun ClaireOfflineScreen(onRetry: () -> Unit, onContinueWithoutNetwork: () -> Unit) {
    val network by rememberClaireNetworkState(LocalContext.current.applicationContext)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .padding(start = 22.dp, top = 54.dp, end = 22.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Icon(Icons.Default.CloudOff, null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
        Text("You're Offline", color = Color.White, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Text(
            "Oblatia NSR found no validated internet connection. Sign-in needs the network, but scanning, QR creation and your encrypted history stay available on this device.",
            color = Color.White.copy(alpha = 0.66f)
        )
        PremiumCard {
            Text("Network Status", color = Color.White, fontWeight = FontWeight.Bold)
            Text("${network.status} • ${network.connectionType}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            Text(if (network.isValidated) "Connection validated" else "Connection not validated", color = Color.White.copy(alpha = 0.72f))
        }
        Button(onClick = onRetry, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50)) {
            Text("Retry", fontWeight = FontWeight.Bold)
        }
        OutlinedButton(onClick = onContinueWithoutNetwork, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50)) {
            Text("Continue without network")
        }
    }
}
