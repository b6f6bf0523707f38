/*
 * Builds a Compose screen where the user enters a Wi-Fi network name, password, security type and
 * hidden flag, and turns them into a Wi-Fi QR code generated on the device. WiFiQRCreateScreen
 * owns all of the state, and the hero card and result card only read values passed to them as
 * parameters. Pressing the generate button runs the fields through buildWifiPayload into a WIFI:
 * string, and QRGenerator produces both the bitmap and its metadata from that same string. Any
 * later edit to an input clears both results, so the result card reappears only after generating
 * again. encryptionLabel turns the stored security codes into display text for every card.
 */
package com.oblatia.claire.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.NetworkWifi
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard
import com.oblatia.claire.feedback.HapticManager
import com.oblatia.claire.tools.QRGenerator
import com.oblatia.claire.ui.theme.ClaireDark

/**
 * Keeps every input and the generated result in remember state. That state survives recomposition
 * but not recreation of the activity, because rememberSaveable is not used.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WiFiQRCreateScreen() {
    // The context is read here because LocalContext can only be read during composition. The click
    // handler below uses the captured value later for haptic feedback.
    val context = LocalContext.current

    var ssid by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var hidden by remember { mutableStateOf(false) }
    // Holds the code written into the payload's T: field, which is "WPA", "WEP" or "nopass". It
    // starts at "WPA", and encryptionLabel supplies the text shown to the user.
    var encryption by remember { mutableStateOf("WPA") }
    var dropdownExpanded by remember { mutableStateOf(false) }

    // The generate button sets qr and metadata together, and every input handler clears them
    // together. The result card is shown only while qr is non-null.
    var qr by remember { mutableStateOf<ImageBitmap?>(null) }
    var metadata by remember {
        mutableStateOf<QRGenerator.QRMetadata?>(null)
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ClaireDark)
            .animateContentSize(),
        contentPadding = PaddingValues(
            start = 18.dp,
            end = 18.dp,
            top = 54.dp,
            bottom = 148.dp
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The hero card receives the live field values, so it updates on every keystroke whether
        // or not a QR code exists.
        item {
            WiFiHeroCard(
                ssid = ssid,
                encryption = encryption,
                hidden = hidden
            )
        }

        item {
            PremiumCard {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.NetworkWifi,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )

                    Text(
                        text = "Network Configuration",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                }

                // Clearing qr and metadata on each keystroke means a displayed code never
                // describes an SSID that differs from the field.
                OutlinedTextField(
                    value = ssid,
                    onValueChange = {
                        ssid = it
                        qr = null
                        metadata = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Network Name (SSID)") },
                    placeholder = { Text("Enter network name") },
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp)
                )

                // With "nopass" selected the field is disabled and relabeled. Its value is already
                // empty at that point, because the nopass menu item clears it.
                OutlinedTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        qr = null
                        metadata = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = {
                        Text(
                            if (encryption == "nopass")
                                "Password not required"
                            else
                                "Password"
                        )
                    },
                    placeholder = {
                        Text(
                            if (encryption == "nopass")
                                "Open network"
                            else
                                "Enter Wi-Fi password"
                        )
                    },
                    enabled = encryption != "nopass",
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp)
                )

                // onExpandedChange ignores the value it receives and flips the flag itself, so
                // each tap on the anchor toggles the menu open or closed.
                ExposedDropdownMenuBox(
                    expanded = dropdownExpanded,
                    onExpandedChange = {
                        dropdownExpanded = !dropdownExpanded
                    }
                ) {
                    // This read-only field serves only as the menu anchor, and menuAnchor() ties
                    // it to the menu for positioning and taps. It shows the label, not the code,
                    // for example "WPA / WPA2 / WPA3" for "WPA".
                    OutlinedTextField(
                        value = encryptionLabel(encryption),
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier
                            .menuAnchor()
                            .fillMaxWidth(),
                        label = { Text("Security") },
                        trailingIcon = {
                            Icon(
                                imageVector = Icons.Default.ArrowDropDown,
                                contentDescription = null
                            )
                        },
                        shape = RoundedCornerShape(24.dp)
                    )

                    ExposedDropdownMenu(
                        expanded = dropdownExpanded,
                        onDismissRequest = {
                            dropdownExpanded = false
                        }
                    ) {
                        // Each item stores its code, closes the menu and clears the result.
                        // Picking the value that is already selected still discards the current QR
                        // code.
                        DropdownMenuItem(
                            text = { Text(encryptionLabel("WPA")) },
                            onClick = {
                                encryption = "WPA"
                                dropdownExpanded = false
                                qr = null
                                metadata = null
                            }
                        )

                        DropdownMenuItem(
                            text = { Text(encryptionLabel("WEP")) },
                            onClick = {
                                encryption = "WEP"
                                dropdownExpanded = false
                                qr = null
                                metadata = null
                            }
                        )

                        // Choosing "nopass" also empties the password. Switching back to WPA or
                        // WEP therefore starts with a blank password rather than the earlier one.
                        DropdownMenuItem(
                            text = { Text(encryptionLabel("nopass")) },
                            onClick = {
                                encryption = "nopass"
                                password = ""
                                dropdownExpanded = false
                                qr = null
                                metadata = null
                            }
                        )
                    }
                }

                // The row uses SpaceBetween, which pushes the label group to the left edge and the
                // switch to the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Security,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )

                        Column {
                            Text(
                                text = "Hidden Network",
                                color = Color.White,
                                fontWeight = FontWeight.SemiBold
                            )

                            Text(
                                text = "Mark SSID as hidden in QR payload",
                                style = MaterialTheme.typography.bodySmall,
                                color = Color.White.copy(alpha = 0.52f)
                            )
                        }
                    }

                    // Toggling changes the H: field of the payload, so the existing result is
                    // cleared like any other edit.
                    Switch(
                        checked = hidden,
                        onCheckedChange = {
                            hidden = it
                            qr = null
                            metadata = null
                        }
                    )
                }

                // The payload is built, encoded and described inside the click handler itself. The
                // same payload and Enterprise quality go to both generate and metadata, so the
                // metadata matches the bitmap on screen. The haptic fires only after both values
                // are assigned. The button needs only a non-blank SSID, so a WPA or WEP payload
                // can carry an empty password.
                Button(
                    onClick = {
                        val payload = buildWifiPayload(
                            ssid = ssid,
                            password = password,
                            encryption = encryption,
                            hidden = hidden
                        )

                        qr = QRGenerator.generate(
                            text = payload,
                            quality = QRGenerator.Quality.Enterprise
                        )

                        metadata = QRGenerator.metadata(
                            text = payload,
                            quality = QRGenerator.Quality.Enterprise
                        )

                        HapticManager.qrCreated(context)
                    },
                    enabled = ssid.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(50)
                ) {
                    Icon(
                        imageVector = Icons.Default.QrCode2,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    Text("Generate Wi-Fi QR")
                }
            }
        }

        // The summary receives the SSID without escapes. It matches what the payload
        // encodes, not the escaped text.
        item {
            // The card fades in and scales up from 94% when qr becomes non-null. The inner qr?.let
            // hands the card a non-null bitmap.
            AnimatedVisibility(
                visible = qr != null,
                enter = fadeIn() + scaleIn(initialScale = 0.94f)
            ) {
                qr?.let { image ->
                    GeneratedWiFiQRCard(
                        image = image,
                        ssid = ssid,
                        encryption = encryption,
                        hidden = hidden,
                        metadata = metadata
                    )
                }
            }
        }

        // This trailing spacer adds 10dp, plus the 14dp item spacing, on top of the 148dp bottom
        // content padding.
        item {
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}

/**
 * Draws the header card from the live state: one pill for the security label, one pill for
 * visibility, and a bar showing SSID length against 64.
 */
@Composable
private fun WiFiHeroCard(
    ssid: String,
    encryption: String,
    hidden: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF1A222C),
                        Color(0xFF0F151C)
                    )
                ),
                RoundedCornerShape(34.dp)
            )
            .border(
                1.dp,
                Color.White.copy(alpha = 0.12f),
                RoundedCornerShape(34.dp)
            )
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(
            imageVector = Icons.Default.NetworkWifi,
            contentDescription = null,
            modifier = Modifier.size(42.dp),
            tint = MaterialTheme.colorScheme.primary
        )

        Text(
            text = "Wi-Fi QR",
            style = MaterialTheme.typography.headlineLarge,
            color = Color.White
        )

        Text(
            text = "Create polished, local and high-reliability Wi-Fi QR codes with private on-device generation.",
            color = Color.White.copy(alpha = 0.66f)
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Unlike the dropdown, this pill shows the label text rather than the raw code, for
            // example "No Password" for "nopass".
            WiFiPill(
                icon = Icons.Default.EnhancedEncryption,
                text = encryptionLabel(encryption)
            )

            WiFiPill(
                icon = Icons.Default.VerifiedUser,
                text = if (hidden) "Hidden" else "Visible"
            )
        }

        // Progress is the length divided by 64 and clamped to 0..1. A 16-character SSID gives
        // 0.25, 64 characters gives 1.0, and 80 characters still gives 1.0. length counts UTF-16
        // characters of the String, not encoded bytes.
        LinearProgressIndicator(
            progress = {
                (ssid.length / 64f).coerceIn(0f, 1f)
            },
            modifier = Modifier.fillMaxWidth(),
            trackColor = Color.White.copy(alpha = 0.08f)
        )

        // This count is not clamped, so an 80-character SSID reads "80/64" while the bar stays
        // full.
        Text(
            text = "SSID readiness: ${ssid.length}/64",
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.58f)
        )
    }
}

/**
 * Renders the result: the QR bitmap, a summary of the inputs it was built from, and a metadata
 * section that appears only when metadata is non-null.
 */
@Composable
private fun GeneratedWiFiQRCard(
    image: ImageBitmap,
    ssid: String,
    encryption: String,
    hidden: Boolean,
    metadata: QRGenerator.QRMetadata?
) {
    PremiumCard {
        Text(
            text = "Generated Wi-Fi QR",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = Color.White
        )

        // A light gradient box frames the image. fillMaxWidth with aspectRatio(1f) keeps the
        // bitmap square at the card's width minus 20dp of padding on each side.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.White,
                            Color(0xFFF4F6F8)
                        )
                    ),
                    RoundedCornerShape(30.dp)
                )
                .border(
                    1.dp,
                    Color.White.copy(alpha = 0.15f),
                    RoundedCornerShape(30.dp)
                )
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                bitmap = image,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            )
        }

        PremiumCard {
            Text(
                text = "Network Summary",
                fontWeight = FontWeight.Bold,
                color = Color.White
            )

            // The SSID, security and hidden values come from the parent's current state. Any edit
            // clears qr, which removes this card, so these values stay in line with the bitmap.
            Text(
                text = "SSID: $ssid",
                color = Color.White.copy(alpha = 0.72f)
            )

            Text(
                text = "Security: ${encryptionLabel(encryption)}",
                color = Color.White.copy(alpha = 0.72f)
            )

            Text(
                text = if (hidden) "Hidden Network Enabled" else "Visible Network",
                color = Color.White.copy(alpha = 0.72f)
            )
        }

        // Quality, reliability and payload length all come from the metadata object. securityLevel
        // and estimatedReliability derive their values from its quality field.
        metadata?.let { info ->
            PremiumCard {
                Text(
                    text = "QR Intelligence",
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )

                Text(
                    text = "Quality: ${QRGenerator.securityLevel(info.quality)}",
                    color = MaterialTheme.colorScheme.primary
                )

                Text(
                    text = "Reliability: ${QRGenerator.estimatedReliability(info.quality)}%",
                    color = Color.White.copy(alpha = 0.72f)
                )

                Text(
                    text = "Payload Length: ${info.contentLength}",
                    color = Color.White.copy(alpha = 0.72f)
                )
            }
        }
    }
}

/**
 * Assembles a WIFI: string from T, S, an optional P and H fields, each ending in ';', plus one
 * extra ';' at the end. SSID "Home;Net", password "p:w", WPA and not hidden give
 * WIFI:T:WPA;S:Home\;Net;P:p\:w;H:false;;.
 */
private fun buildWifiPayload(
    ssid: String,
    password: String,
    encryption: String,
    hidden: Boolean
): String {
    // Escapes characters that are reserved in the WIFI: payload format.
    fun escape(value: String): String {
        // Backslash must be doubled first. Otherwise the backslashes added for ';', ',' and ':'
        // would be doubled again, so "a;b" would become "a\\;b" instead of "a\;b". Surrounding
        // spaces are kept, since they belong to the SSID or password.
        return value
            .replace("\\", "\\\\")
            .replace(";", "\\;")
            .replace(",", "\\,")
            .replace(":", "\\:")
    }

    // The SSID is non-blank here, because the Generate button is enabled only when
    // ssid.isNotBlank().
    val safeSsid = escape(ssid)
    val safePassword = escape(password)

    // The nopass branch leaves out the P field entirely, so SSID "Cafe" gives
    // WIFI:T:nopass;S:Cafe;H:false;;. The encryption code is inserted verbatim, and hidden becomes
    // "true" or "false" through Boolean string conversion.
    return if (encryption == "nopass") {
        "WIFI:T:nopass;S:$safeSsid;H:$hidden;;"
    } else {
        "WIFI:T:$encryption;S:$safeSsid;P:$safePassword;H:$hidden;;"
    }
}

/**
 * Maps the stored codes to display text. Any other value is returned unchanged, so an unexpected
 * code still shows as itself instead of a blank.
 */
private fun encryptionLabel(value: String): String {
    return when (value) {
        "WPA" -> "WPA / WPA2 / WPA3"
        "WEP" -> "WEP"
        "nopass" -> "No Password"
        else -> value
    }
}

/**
 * Draws a small rounded label holding an icon and text, used for the hero card's status pills.
 */
@Composable
private fun WiFiPill(
    icon: ImageVector,
    text: String
) {
    // RoundedCornerShape(50) takes a percentage, so the corners are always half the height. This
    // gives fully round ends whatever the text length.
    Row(
        modifier = Modifier
            .background(
                Color.White.copy(alpha = 0.08f),
                RoundedCornerShape(50)
            )
            .border(
                1.dp,
                Color.White.copy(alpha = 0.10f),
                RoundedCornerShape(50)
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary
        )

        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.76f)
        )
    }
}
