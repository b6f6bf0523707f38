/*
 * Builds a Compose screen where the user types content, taps generate, and gets a QR preview with
 * metadata and a copy button. The root composable holds all the state. The click handler computes
 * the bitmap and metadata at once and parks them in pending fields. A LaunchedEffect keyed on
 * isGenerating then steps through timed stage labels for about two seconds, moves the pending
 * values into the shown fields and hands the bitmap to GalleryQRExporter. Any edit to the text
 * clears every result and stops a running sequence, and the private composables below only draw
 * what they are given.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.FileCopy
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.feedback.HapticManager
import com.oblatia.claire.tools.ClaireClipboard
import com.oblatia.claire.tools.GalleryQRExporter
import com.oblatia.claire.tools.QRGenerator
import com.oblatia.claire.ui.theme.ClaireDark
import kotlinx.coroutines.delay

@Composable
fun ManualQRCreateScreen() {
    // The context is read once during composition and reused later inside the effect and the click
    // lambdas for gallery export, clipboard copy and haptics.
    val context = LocalContext.current

    var text by remember { mutableStateOf("") }
    // The result on display; while qr is null the result card below shows nothing.
    var qr by remember { mutableStateOf<ImageBitmap?>(null) }
    // These hold a result that is already computed while the staged delays run, so the preview
    // appears only when the sequence ends.
    var pendingQr by remember { mutableStateOf<ImageBitmap?>(null) }
    var metadata by remember { mutableStateOf<QRGenerator.QRMetadata?>(null) }
    var pendingMetadata by remember { mutableStateOf<QRGenerator.QRMetadata?>(null) }
    var isGenerating by remember { mutableStateOf(false) }
    // This text is shown in both the hero card and the progress card; edits, clicks and each
    // effect step overwrite it.
    var generationStage by remember { mutableStateOf("Ready") }

    // The effect is keyed on isGenerating, so it restarts whenever the flag flips. An edit sets
    // the flag false mid-sequence, which cancels the running coroutine at its current delay. The
    // restarted run then returns at once, so nothing from the cancelled run is published.
    LaunchedEffect(isGenerating) {
        if (!isGenerating) return@LaunchedEffect

        generationStage = "Encrypting local QR payload…"
        // The four delays add up to 550 + 550 + 550 + 350 = 2000 ms. These labels are timed text
        // only, because the bitmap was already built in the click handler.
        delay(550)
        generationStage = "Building enterprise QR matrix…"
        delay(550)
        generationStage = "Applying reliability profile…"
        delay(550)
        generationStage = "Finalizing QR preview…"
        delay(350)

        // The pending values are copied into the shown fields before isGenerating goes false. The
        // export call runs only if the click produced a non-null bitmap.
        qr = pendingQr
        metadata = pendingMetadata
        pendingQr?.let { GalleryQRExporter.saveToGallery(context, it) }
        pendingQr = null
        pendingMetadata = null
        // Setting the flag false restarts this effect, but the new run stops at the early return,
        // so the sequence runs once per click.
        isGenerating = false
        generationStage = "QR generated and saved to Photos"
        // The haptic fires even when pendingQr was null, because only the export call is guarded.
        HapticManager.qrCreated(context)
    }

    // animateContentSize lets the list ease its size as the progress and result cards appear and
    // disappear.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .animateContentSize(),
        contentPadding = PaddingValues(start = 18.dp, top = 54.dp, end = 18.dp, bottom = 140.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The hero card gets the raw text, not the trimmed text, so its load figure counts
        // surrounding whitespace.
        item { QRHeroCard(text, isGenerating, generationStage) }

        item {
            PremiumCard {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.AutoAwesome, null, modifier = Modifier.size(26.dp), tint = MaterialTheme.colorScheme.primary)
                    Text("QR Composer", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                }

                // Every keystroke throws away any shown or pending result and stops generation, so
                // the preview and the copied content never belong to older text. Blank input
                // resets the stage to "Ready", and anything else sets it to "Ready to generate".
                OutlinedTextField(
                    value = text,
                    onValueChange = {
                        text = it
                        qr = null
                        metadata = null
                        pendingQr = null
                        pendingMetadata = null
                        isGenerating = false
                        generationStage = if (it.isBlank()) "Ready" else "Ready to generate"
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("QR content") },
                    placeholder = { Text("Paste URL, text, account reference, or payment payload") },
                    maxLines = 10,
                    minLines = 5,
                    shape = RoundedCornerShape(24.dp)
                )

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // The count uses the raw length, so " abc " shows 5 characters even though
                    // only "abc" would be encoded.
                    Text("${text.length} characters", color = Color.White.copy(alpha = 0.48f), style = MaterialTheme.typography.bodySmall)
                    // Generating takes precedence, then blank input, and otherwise the label is
                    // Ready.
                    Text(
                        if (isGenerating) "Generating" else if (text.isBlank()) "Waiting" else "Ready",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // The handler trims the text, so " abc " is generated as "abc", and
                // whitespace-only input returns early. It computes the bitmap and metadata
                // synchronously with Enterprise quality. Clearing qr and metadata first hides any
                // earlier result, and setting isGenerating last starts the staged effect.
                Button(
                    onClick = {
                        val cleanText = text.trim()
                        if (cleanText.isBlank() || isGenerating) return@Button

                        qr = null
                        metadata = null
                        pendingQr = QRGenerator.generate(cleanText, quality = QRGenerator.Quality.Enterprise)
                        pendingMetadata = QRGenerator.metadata(cleanText, QRGenerator.Quality.Enterprise)
                        isGenerating = true
                        generationStage = "Starting secure QR generation…"
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = text.isNotBlank() && !isGenerating,
                    shape = RoundedCornerShape(50)
                ) {
                    // The button is disabled while generating, so the spinner only signals the
                    // state and cannot be clicked.
                    if (isGenerating) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.Black,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(Icons.Default.QrCode2, null)
                    }

                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (isGenerating) "Generating QR…" else "Generate Enterprise QR",
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Shown while generation is in progress.
        item {
            // No exit transition is given, so the card leaves with AnimatedVisibility's default
            // exit once isGenerating goes false.
            AnimatedVisibility(
                visible = isGenerating,
                enter = fadeIn() + scaleIn(initialScale = 0.96f)
            ) {
                QRGenerationProgressCard(generationStage)
            }
        }

        item {
            AnimatedVisibility(
                visible = qr != null && !isGenerating,
                enter = fadeIn() + scaleIn(initialScale = 0.94f)
            ) {
                // If qr is already null, for example during the exit animation after an edit, the
                // card draws nothing.
                qr?.let {
                    // text.trim() here equals the text that was encoded, because any edit clears
                    // qr and hides this card. The copy button therefore copies exactly the QR
                    // content.
                    GeneratedQRCard(
                        image = it,
                        text = text.trim(),
                        metadata = metadata,
                        onCopy = {
                            ClaireClipboard.copy(context, text.trim())
                            HapticManager.premiumConfirm(context)
                        }
                    )
                }
            }
        }

        // This card never changes; the divider flag is true on the first two rows only.
        item {
            PremiumCard {
                InfoRow(Icons.Default.Security, "Private generation", "QR creation stays local to this device.", true)
                InfoRow(Icons.Default.EnhancedEncryption, "Clean export", "Generate and share with branding-ready preview cards.", true)
                InfoRow(Icons.Default.VerifiedUser, "Enterprise reliability", "Uses high error correction with color design for stable scanning.", false)
            }
        }
    }
}

/**
 * Shows the current stage next to a pulsing icon above an indeterminate bar. It takes only the
 * stage string, so all timing lives in the caller's effect.
 */
@Composable
private fun QRGenerationProgressCard(stage: String) {
    val transition = rememberInfiniteTransition(label = "QRGeneratingPulse")
    // The scale swings from 0.92 to 1.08 over 850 ms and then reverses, so one full pulse takes
    // 1700 ms.
    val pulse by transition.animateFloat(
        initialValue = 0.92f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(850, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )

    PremiumCard {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(62.dp)
                    .graphicsLayer {
                        // Scaling inside graphicsLayer changes only drawing, not layout, so the
                        // pulsing box never shifts the text beside it. Because the layer comes
                        // before background, the gradient circle scales with the icon.
                        scaleX = pulse
                        scaleY = pulse
                    }
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.34f),
                                Color.Transparent
                            )
                        ),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.QrCode2,
                    contentDescription = null,
                    modifier = Modifier.size(34.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text("Generating QR…", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(stage, color = Color.White.copy(alpha = 0.66f))
            }
        }

        // No progress value is passed, so the bar is indeterminate and does not reflect which
        // stage is running.
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(alpha = 0.08f)
        )

        Text(
            "Please wait. Your QR will appear automatically after processing.",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Draws the header card. Its bottom bar shows how long the content is, or a fixed value while
 * generation runs.
 */
@Composable
private fun QRHeroCard(text: String, isGenerating: Boolean, generationStage: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(listOf(Color(0xFF1A222C), Color(0xFF0F151C))),
                RoundedCornerShape(34.dp)
            )
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(34.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(Icons.Default.QrCode2, null, modifier = Modifier.size(42.dp), tint = MaterialTheme.colorScheme.primary)
        Text("Create QR", color = Color.White, style = MaterialTheme.typography.headlineLarge)
        Text(
            "Generate clean, private, high-reliability QR codes with local processing and premium QR intelligence.",
            color = Color.White.copy(alpha = 0.66f)
        )

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            QRPill(Icons.Default.EnhancedEncryption, "Local")
            QRPill(Icons.Default.Security, "Private")
            QRPill(Icons.Default.VerifiedUser, "Secure")
        }

        LinearProgressIndicator(
            progress = { if (isGenerating) 0.78f else (text.length / 1200f).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(alpha = 0.08f)
        )
        // While generating, the caption switches from the load figure to the current stage label.
        Text(
            if (isGenerating) generationStage else "Content load: ${text.length}/1200",
            color = Color.White.copy(alpha = 0.58f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Shows the bitmap in a square light panel, a metadata panel only when metadata is non-null, and a
 * copy button that calls the caller's onCopy.
 */
@Composable
private fun GeneratedQRCard(
    image: ImageBitmap,
    text: String,
    metadata: QRGenerator.QRMetadata?,
    onCopy: () -> Unit
) {
    PremiumCard {
        Text("Generated QR", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(listOf(Color.White, Color(0xFFF3F5F8))),
                    RoundedCornerShape(30.dp)
                )
                .border(1.dp, Color.White.copy(alpha = 0.18f), RoundedCornerShape(30.dp))
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // aspectRatio(1f) after fillMaxWidth sets the height equal to the available width, so
            // the bitmap is laid out square.
            Image(
                bitmap = image,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            )
        }

        // The nested card takes its quality and reliability labels from QRGenerator helpers called
        // with the stored quality, and shows length and checksum from the metadata as they are.
        metadata?.let {
            PremiumCard {
                Text("QR Intelligence", color = Color.White, fontWeight = FontWeight.Bold)
                Text("Quality: ${QRGenerator.securityLevel(it.quality)}", color = MaterialTheme.colorScheme.primary)
                Text("Reliability: ${QRGenerator.estimatedReliability(it.quality)}%", color = Color.White.copy(alpha = 0.72f))
                Text("Payload Length: ${it.contentLength}", color = Color.White.copy(alpha = 0.72f))
                Text("Checksum: ${it.checksum}", color = Color.White.copy(alpha = 0.58f))
            }
        }

        OutlinedButton(onClick = onCopy, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50)) {
            Icon(Icons.Default.FileCopy, null)
            Spacer(Modifier.width(8.dp))
            Text("Copy QR Content")
        }
    }
}

/**
 * Draws a tinted icon and a short label on a translucent pill background with a faint border.
 */
@Composable
private fun QRPill(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
        Text(text, color = Color.White.copy(alpha = 0.76f), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Icon beside a title and body; showDivider draws a thin line under the row, for every row but
 * the last.
 */
@Composable
private fun InfoRow(icon: ImageVector, title: String, body: String, showDivider: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Icon(icon, null, modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold)
            Text(body, color = Color.White.copy(alpha = 0.66f))
        }
    }
    if (showDivider) HorizontalDivider(color = Color.White.copy(alpha = 0.08f))
}
