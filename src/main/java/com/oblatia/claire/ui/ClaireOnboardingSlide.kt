/*
 * Holds one onboarding slide's content: an icon, a title, a subtitle and three badge labels.
 */
package com.oblatia.claire.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ClaireOnboardingSlide(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val badge1: String,
    val badge2: String,
    val badge3: String,
)
