/*
 * Holds the permission screen's composable lambdas as values in a single object, so each lambda is
 * created once and then reused instead of being rebuilt on every recomposition. The values ending
 * in Item take a LazyItemScope receiver so they can be passed as lazy list items. heroItem and
 * usageItem hand heroContent and usageContent on to AnimatedVisibility and PremiumCard, and the
 * other items call card composables directly. The values ending in Content take a ColumnScope or
 * RowScope receiver to match the slot they fill. They only lay out fixed text, icons and pills,
 * and hold no state of their own.
 */
package com.oblatia.claire.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.EnhancedEncryption
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.oblatia.claire.components.PremiumCard

// Composable lambdas shared by the permission screen.
internal object ComposableSingletonsPermissionScreen {

    /**
     * This is the content slot for heroItem's AnimatedVisibility, which is why it takes an
     * AnimatedVisibilityScope receiver rather than a LazyItemScope one.
     */
    internal val heroContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        PermissionHero()
    }

    /**
     * visible is fixed at true, so nothing here ever hides the hero. The enter spec adds a fade to
     * a scale that starts at 94% of full size, so the hero grows by only 6% as it appears instead
     * of zooming in from nothing.
     */
    internal val heroItem: @Composable LazyItemScope.() -> Unit = {
        AnimatedVisibility(
            visible = true,
            enter = fadeIn() + scaleIn(initialScale = 0.94f),
            content = heroContent
        )
    }

    /**
     * Like notificationItem and photosItem below, this item takes no arguments and only calls its
     * card composable, so the card itself decides what it shows and how it behaves.
     */
    internal val authAndNsrItem: @Composable LazyItemScope.() -> Unit = {
        AuthAndNSRCard()
    }

    /**
     * Item wrapper with no arguments, so the notification card gets nothing from the list scope.
     */
    internal val notificationItem: @Composable LazyItemScope.() -> Unit = {
        NotificationPermissionCard()
    }

    /**
     * Item wrapper with no arguments, so the photos card gets nothing from the list scope.
     */
    internal val photosItem: @Composable LazyItemScope.() -> Unit = {
        PhotosPermissionCard()
    }

    /**
     * A white bold title comes first, then fourteen PermissionLine rows in the order they appear
     * on screen. The rows are grouped as camera and scanning, login and NSR, local data and the
     * vault, notifications, and then photo saving. Put a new statement inside the group it belongs
     * to so that reading order holds.
     */
    internal val usageContent: @Composable ColumnScope.() -> Unit = {
        Text(
            "Permission Usage",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        PermissionLine("Camera is used only for live QR and barcode detection.")
        PermissionLine("Scanning runs locally on your device.")
        PermissionLine("Oblatia login is used for account access, email verification and password reset.")
        PermissionLine("Oblatia NSR monitors internet availability and shows offline protection when network disconnects.")
        PermissionLine("If the network disconnects, the app may stop online login actions but local scanner data is not lost.")
        PermissionLine("Frames are not saved automatically.")
        PermissionLine("No cloud upload is required for scanner recognition.")
        PermissionLine("History is protected by the local AES-256-GCM encrypted vault.")
        PermissionLine("Notification permission is used for smart reminders, tips and security guidance.")
        PermissionLine("If the app is not opened for one day or more, Claire may send a local reminder.")
        PermissionLine("Tips may include Gallery Scan, Wi-Fi QR, encrypted vault and Oblatia NSR guidance.")
        PermissionLine("Generated QR codes may be saved to Photos/Gallery when the user creates a QR.")
        PermissionLine("Photo saving uses Android MediaStore and stores QR images locally on the device.")
        PermissionLine("Saved QR images are placed in the local Pictures/Oblatia Claire folder.")
    }

    /**
     * PremiumCard receives usageContent as its content, which is why usageContent has a ColumnScope
     * receiver.
     */
    internal val usageItem: @Composable LazyItemScope.() -> Unit = {
        PremiumCard(content = usageContent)
    }

    /**
     * The RowScope receiver matches the content slot of a Material3 Button and lays out the icon,
     * an 8 dp gap and the label from left to right. contentDescription is null because the label
     * next to the icon already names the action, so screen readers skip the icon instead of
     * announcing it twice.
     */
    internal val allowCameraButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CameraAlt, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Allow Camera", fontWeight = FontWeight.Bold)
    }

    /**
     * Sets the text hierarchy that the other two content cards reuse. The title is white and bold.
     * The body paragraphs are white at 68% alpha so they sit visually behind the title. The
     * closing line uses the theme's primary color and SemiBold so it stands out as the key point.
     * Pills follow in two rows, and each row spaces its pills 10 dp apart.
     */
    internal val authAndNsrContent: @Composable ColumnScope.() -> Unit = {
        Text(
            "Login Authentication and Oblatia NSR",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            "Oblatia Claire can use Oblatia email/password authentication for login, account creation, verified email access and password reset.",
            color = Color.White.copy(alpha = 0.68f)
        )
        Text(
            "Oblatia NSR, meaning Network System Recognition, observes the device connection state while the app is in use. If internet disconnects, online login and verification actions stop and the offline protection screen appears.",
            color = Color.White.copy(alpha = 0.68f)
        )
        Text(
            "Your main scanner experience remains local-first. Camera scanning, gallery QR detection, QR creation and encrypted scan history are protected locally, so user scan data is not lost when the network disconnects.",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each Row in the three content cards holds exactly two pills, which gives every card
            // the same two-by-two grid; adding a third pill to one row would break that even
            // layout.
            PermissionPill(Icons.Default.Login, "Oblatia Login")
            // NetworkCheck stands for the connection-state monitoring described in the second
            // paragraph.
            PermissionPill(Icons.Default.NetworkCheck, "Oblatia NSR")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Storage reflects the closing line about scan data staying local when the network
            // drops.
            PermissionPill(Icons.Default.Storage, "Local Data")
            // VerifiedUser pairs with the verified email access named in the first paragraph.
            PermissionPill(Icons.Default.VerifiedUser, "Verified Access")
        }
    }

    /**
     * This uses the same title, paragraph and pill structure as authAndNsrContent, so the cards look alike.
     */
    internal val notificationContent: @Composable ColumnScope.() -> Unit = {
        Text(
            "Smart Notification Permission",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            "Oblatia Claire may request notification permission to send smart local reminders, tips and scanner guidance.",
            color = Color.White.copy(alpha = 0.68f)
        )
        Text(
            "Notifications may include 1-day inactivity reminders, QR tips, Gallery Scan tips, AES-256-GCM vault guidance, payment QR safety reminders and Oblatia NSR offline awareness.",
            color = Color.White.copy(alpha = 0.68f)
        )
        Text(
            "Notifications are generated locally. They do not upload scan history, camera frames or gallery images to cloud servers.",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // NotificationsActive and Security match the reminders and safety tips named in the
            // paragraph about what notifications may include.
            PermissionPill(Icons.Default.NotificationsActive, "Reminders")
            // Safety Tips covers the payment QR safety reminders that the second paragraph lists.
            PermissionPill(Icons.Default.Security, "Safety Tips")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // NetworkCheck is also used for the "Oblatia NSR" pill in authAndNsrContent, which ties the two
            // cards together visually.
            PermissionPill(Icons.Default.NetworkCheck, "NSR Alerts")
            // EnhancedEncryption marks the vault tips, matching the AES-256-GCM vault guidance
            // listed in the second paragraph.
            PermissionPill(Icons.Default.EnhancedEncryption, "Vault Tips")
        }
    }

    /**
     * This follows the same structure as authAndNsrContent and notificationContent.
     */
    internal val photosContent: @Composable ColumnScope.() -> Unit = {
        Text(
            "Photos and Gallery Saving",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            "Oblatia Claire can save generated QR codes as PNG images into the device Photos or Gallery.",
            color = Color.White.copy(alpha = 0.68f)
        )
        Text(
            "Saved QR images are stored locally through Android MediaStore, usually inside Pictures/Oblatia Claire. The app does not upload generated QR images to any cloud server.",
            color = Color.White.copy(alpha = 0.68f)
        )
        Text(
            "This is used only for QR export, sharing and user-controlled local saving.",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // PhotoLibrary and QrCode2 correspond to saving into Photos or Gallery and to QR
            // export, which the first and third paragraphs describe.
            PermissionPill(Icons.Default.PhotoLibrary, "Gallery Save")
            // QR Export restates the closing line's point that saving serves export and sharing
            // only.
            PermissionPill(Icons.Default.QrCode2, "QR Export")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Storage is shared with the "Local Data" pill in authAndNsrContent.
            PermissionPill(Icons.Default.Storage, "Local PNG")
            // CloudOff pairs with Local PNG to show as icons what the second paragraph says in
            // words: generated QR images stay on the device and are not uploaded.
            PermissionPill(Icons.Default.CloudOff, "No Upload")
        }
    }
}
