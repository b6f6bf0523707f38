package com.oblatia.claire.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * The scan frame over the camera preview: a faint rounded outline with four bright corner
 * brackets in the theme primary.
 */
@Composable
fun ScannerOverlay(modifier: Modifier = Modifier) {
    val accent = MaterialTheme.colorScheme.primary
    Canvas(modifier.size(240.dp)) {
        val stroke = 5.dp.toPx()
        val arm = size.minDimension * 0.18f
        drawRoundRect(
            color = Color.White.copy(alpha = 0.18f),
            cornerRadius = CornerRadius(28.dp.toPx()),
            style = Stroke(1.dp.toPx())
        )
        // Each corner is a point with its two arms pointing into the frame.
        // Inset by half the stroke so the round caps stay inside the canvas.
        val near = stroke / 2
        listOf(
            Offset(near, near) to Offset(1f, 1f),
            Offset(size.width - near, near) to Offset(-1f, 1f),
            Offset(near, size.height - near) to Offset(1f, -1f),
            Offset(size.width - near, size.height - near) to Offset(-1f, -1f)
        ).forEach { (corner, dir) ->
            drawLine(accent, corner, corner + Offset(dir.x * arm, 0f), stroke, StrokeCap.Round)
            drawLine(accent, corner, corner + Offset(0f, dir.y * arm), stroke, StrokeCap.Round)
        }
    }
}
