/*
 * Renders one stored ScanResult as a scrolling report. A top bar gets the ScanClassifier title of
 * the value and a back action bound to vm::backToHistory. Below it, one lazy list holds two
 * PremiumCards: the raw value with a classifier confidence line, then the stored security fields.
 * Nothing here changes the item; every line is read straight from it or derived from its value.
 */
package com.oblatia.claire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.components.PremiumTopBar
import com.oblatia.claire.scanner.ScanResult
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.tools.ScanClassifier
import com.oblatia.claire.ui.theme.ClaireDark
import java.text.DateFormat
import java.util.Date

/**
 * The report of one stored scan, opened from History; back returns to History.
 */
@Composable
fun ScanDetailScreen(item: ScanResult, vm: ScannerViewModel) {
    Column(Modifier.fillMaxSize().background(ClaireDark)) {
        PremiumTopBar("Scan Details", ScanClassifier.title(item.value), true, vm::backToHistory)
        // The 148 dp bottom padding matches ClaireNavPage, so the last card can scroll as clear of
        // the bottom of the screen as the Tools and Settings lists.
        LazyColumn(
            contentPadding = PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 148.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item {
                PremiumCard {
                    Text("Scanned Value", color = Color.White, fontWeight = FontWeight.Bold)
                    Text(item.value, color = Color.White.copy(alpha = 0.92f))
                    // This line is worked out from the value by ScanClassifier each time the card
                    // composes. The "Confidence" line in the report card below shows the stored
                    // confidenceScore instead.
                    Text(ScanClassifier.confidence(item.value), color = Color.White.copy(alpha = 0.58f))
                }
            }
            item {
                PremiumCard {
                    Text("Security Report", color = Color.White, fontWeight = FontWeight.Bold)
                    Text("Type: ${item.type}", color = MaterialTheme.colorScheme.primary)
                    // Date(long) takes epoch milliseconds, so item.time is read as milliseconds.
                    // The default date-time instance formats it in the device's locale and time
                    // zone.
                    Text("Scanned: ${DateFormat.getDateTimeInstance().format(Date(item.time))}", color = Color.White.copy(alpha = 0.72f))
                    Text("Security Badge: ${item.securityBadge}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                    Text("Confidence: ${item.confidenceScore}%", color = Color.White.copy(alpha = 0.72f))
                    Text("Risk Score: ${item.riskScore}", color = Color.White.copy(alpha = 0.72f))
                    // The favourite line is added only for favourite scans, so the report card is
                    // one line shorter otherwise.
                    if (item.isFavorite) {
                        Text("★ Favorite Scan", color = Color(0xFFFFD54F), fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
