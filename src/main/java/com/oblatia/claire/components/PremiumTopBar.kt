package com.oblatia.claire.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.ui.theme.ClaireMuted
import com.oblatia.claire.ui.theme.ClaireText

/**
 * Title bar of the info centers. The round back button is drawn by
 * ComposableSingletonsPremiumTopBar; its icon carries no label, so the button itself is named
 * "Back".
 */
@Composable
fun PremiumTopBar(title: String, subtitle: String, showBack: Boolean, onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 18.dp, top = 48.dp, end = 18.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showBack) {
            Box(
                Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .clickable(role = Role.Button, onClick = onBack)
                    .semantics { contentDescription = "Back" }
            ) {
                ComposableSingletonsPremiumTopBar.backIconContent()
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = ClaireText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Text(subtitle, color = ClaireMuted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
