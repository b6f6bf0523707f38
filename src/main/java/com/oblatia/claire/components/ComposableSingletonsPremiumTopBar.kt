/*
 * Holds a prebuilt composable lambda that draws a back-arrow button face: a circle filled with a
 * white gradient fading from 0.130 alpha at the top to 0.055 at the bottom, a thin white outline,
 * and a centered arrow icon. The lambda sets no size of its own and fills whatever space its
 * caller gives it.
 */
package com.oblatia.claire.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Both the gradient fill and the 1 dp border use CircleShape, so a square slot shows as a circle,
 * and the border is drawn after the fill so it sits on top.
 */
internal object ComposableSingletonsPremiumTopBar {
    // Circular, translucent back-arrow button content
    val backIconContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color.White.copy(alpha = 0.130f),
                            Color.White.copy(alpha = 0.055f)
                        )
                    ),
                    shape = CircleShape
                )
                .border(1.dp, Color.White.copy(alpha = 0.140f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // With a null contentDescription, accessibility services get no label for the icon.
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = null,
                tint = Color.White.copy(alpha = 0.920f)
            )
        }
    }
}
