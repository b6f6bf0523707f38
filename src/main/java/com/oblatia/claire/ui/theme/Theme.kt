/*
 * Applies one dark Material 3 colour scheme, built from the Color.kt palette, plus default
 * typography to any content passed in.
 */
package com.oblatia.claire.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Unset roles keep the darkColorScheme defaults.
 */
private val DarkScheme = darkColorScheme(
    primary = GoogleBlue,
    onPrimary = ClaireText,
    secondary = GoogleGreen,
    tertiary = GoogleYellow,
    background = ClaireDark,
    onBackground = ClaireText,
    surface = ClaireSurface,
    onSurface = ClaireText,
    surfaceVariant = ClaireCard,
    onSurfaceVariant = ClaireMuted,
)

@Composable
fun OblatiaClaireTheme(content: @Composable () -> Unit) {
    // Typography() here builds Material's default text styles.
    MaterialTheme(
        colorScheme = DarkScheme,
        typography = Typography(),
        content = content,
    )
}
