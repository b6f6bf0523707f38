/*
 * Fixed ARGB palette values, used by the dark colour scheme in Theme.kt.
 */
package com.oblatia.claire.ui.theme

import androidx.compose.ui.graphics.Color

val GoogleBlue = Color(0xFF4285F4)
val GoogleGreen = Color(0xFF34A853)
val GoogleYellow = Color(0xFFFBBC05)
val GoogleRed = Color(0xFFEA4335)

/**
 * The 0xFF prefix means fully opaque.
 */
val ClaireDark = Color(0xFF05070A)
val ClaireSurface = Color(0xFF101418)
val ClaireCard = Color(0xFF171C22)
val ClaireText = Color(0xFFFFFFFF)
val ClaireMuted = Color(0xFFB6C0CC)
