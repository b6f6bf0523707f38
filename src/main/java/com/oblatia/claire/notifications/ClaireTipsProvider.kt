/*
 * Supplies notification titles and bodies from fixed in-code groups and keeps no state between
 * calls. Each group function builds its candidate pairs on every call and passes them to randomOf,
 * which returns one at random with equal odds, so consecutive calls can repeat a pair.
 * randomPremiumTip adds a first random step that picks one of eight groups and then delegates to
 * that group's function.
 */
package com.oblatia.claire.notifications

import kotlin.random.Random

/**
 * Claire Tips Provider
 *
 * Central source for notification content.
 */
object ClaireTipsProvider {

    /**
     * Immutable title/body pair; because it is a data class, it compares and hashes by both
     * strings, so two separately built pairs with the same text are equal.
     */
    data class NotificationContent(
        val title: String,
        val body: String
    )

    fun inactivityReminder(): NotificationContent {
        /**
         * There are four candidates, so each one is returned with probability 1/4 on any call.
         */
        return randomOf(
            NotificationContent(
                "We Miss You",
                "Your secure scanner, encrypted vault and QR tools are ready whenever you return."
            ),
            NotificationContent(
                "Scanner Ready",
                "Resume QR scanning, gallery imports and local intelligence with Oblatia Claire."
            ),
            NotificationContent(
                "Come Back to Claire",
                "Continue secure scanning with your protected AES-256-GCM history vault."
            ),
            NotificationContent(
                "Your Vault Awaits",
                "All previous scans remain protected locally and ready to access."
            )
        )
    }

    /**
     * Each of these four pairs has odds of 1/4 here and 1/8 × 1/4 = 1/32 when reached through
     * randomPremiumTip.
     */
    fun qrTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "QR Intelligence",
                "Gallery Scan can instantly detect QR codes from screenshots and downloaded images."
            ),
            NotificationContent(
                "Scanner Tip",
                "Keep the QR code centered for faster recognition and improved confidence scores."
            ),
            NotificationContent(
                "Detection Tip",
                "High-contrast QR codes are recognized more quickly and accurately."
            ),
            NotificationContent(
                "Claire Intelligence",
                "Camera and Gallery Scan work together for seamless QR detection."
            )
        )
    }

    /**
     * This group has only three candidates, so each comes back with probability 1/3. Through
     * randomPremiumTip, each pair has odds of 1/8 × 1/3 = 1/24, higher than the 1/32 of a pair in
     * a four-item group.
     */
    fun galleryTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "Gallery Scan",
                "Import QR codes directly from screenshots without opening the camera."
            ),
            NotificationContent(
                "Image Detection",
                "Claire can recognize supported QR and barcode formats from saved images."
            ),
            NotificationContent(
                "Smart Gallery Scanner",
                "Downloaded QR codes can be scanned directly from your device gallery."
            )
        )
    }

    /**
     * This group also has three entries, so each pair has the same 1/24 odds as galleryTip when
     * reached through randomPremiumTip.
     */
    fun wifiTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "Wi-Fi QR Generator",
                "Create secure Wi-Fi QR codes and connect devices more easily."
            ),
            NotificationContent(
                "Wi-Fi Sharing",
                "Share network credentials securely using generated QR codes."
            ),
            NotificationContent(
                "Connection Tip",
                "Wi-Fi QR codes reduce manual typing and connection mistakes."
            )
        )
    }

    /**
     * This function is public, so it can be called on its own; it is also one of the eight groups
     * in randomPremiumTip, where each of its four pairs has odds of 1/32.
     */
    fun securityTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "Security Reminder",
                "Always verify websites before opening links from QR codes."
            ),
            NotificationContent(
                "QR Safety",
                "Unknown QR codes should be reviewed carefully before use."
            ),
            NotificationContent(
                "Link Protection",
                "Claire provides local safety guidance and risk indicators."
            ),
            NotificationContent(
                "Secure Scanning",
                "Risk badges help identify potentially suspicious QR content."
            )
        )
    }

    /**
     * There are four encryption pairs at 1/4 each, or 1/32 each through randomPremiumTip.
     */
    fun encryptionTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "AES-256-GCM Protection",
                "Your local scan history remains protected by encrypted vault technology."
            ),
            NotificationContent(
                "Secure Vault",
                "Encrypted storage and integrity verification protect saved scan history."
            ),
            NotificationContent(
                "Privacy First",
                "History remains secured using local encryption and Android security features."
            ),
            NotificationContent(
                "Vault Intelligence",
                "Encrypted scan history helps protect your stored scanner activity."
            )
        )
    }

    /**
     * The four NSR pairs are equally likely, at 1/4 each.
     */
    fun nsrTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "Oblatia NSR",
                "Network System Recognition monitors connectivity transitions intelligently."
            ),
            NotificationContent(
                "Connectivity Intelligence",
                "Claire automatically reacts to network availability changes."
            ),
            NotificationContent(
                "NSR Protection",
                "Connectivity awareness helps provide smoother online experiences."
            ),
            NotificationContent(
                "Smart Network Awareness",
                "Oblatia NSR helps manage online and offline transitions."
            )
        )
    }

    /**
     * The four offline pairs are equally likely, at 1/4 each.
     */
    fun offlineTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "Offline Scanner",
                "Camera scanning and gallery QR recognition remain available offline."
            ),
            NotificationContent(
                "Offline Protection",
                "Local scanner data remains safely stored even without connectivity."
            ),
            NotificationContent(
                "Always Ready",
                "Essential scanner features continue working during network interruptions."
            ),
            NotificationContent(
                "Local First",
                "Offline mode preserves scanner functionality whenever possible."
            )
        )
    }

    /**
     * Within this file, this group is reached through randomPremiumTip's else branch, which covers
     * only the value 7 while the bound stays at 8.
     */
    fun premiumFeatureTip(): NotificationContent {
        return randomOf(
            NotificationContent(
                "Premium Feature",
                "Use Gallery Scan to recognize QR codes from screenshots instantly."
            ),
            NotificationContent(
                "Did You Know?",
                "Claire supports QR generation, Wi-Fi QR creation and encrypted history."
            ),
            NotificationContent(
                "Advanced Scanner",
                "Confidence scores and security indicators help evaluate scan quality."
            ),
            NotificationContent(
                "Oblatia Claire",
                "Local intelligence keeps scanning fast, private and efficient."
            )
        )
    }

    fun randomPremiumTip(): NotificationContent {
        // nextInt(8) returns 0 through 7. Values 0 to 6 each map to their own group and the else
        // branch takes 7, so each of the eight groups gets 1/8. Raising the bound without adding
        // branches would send every extra value to premiumFeatureTip and skew the odds toward it.
        return when (Random.nextInt(8)) {
            0 -> qrTip()
            1 -> galleryTip()
            2 -> wifiTip()
            3 -> securityTip()
            4 -> encryptionTip()
            5 -> nsrTip()
            6 -> offlineTip()
            else -> premiumFeatureTip()
        }
    }

    /**
     * Shared picker for all the group functions; its vararg lets each caller list its pairs
     * inline.
     */
    private fun randomOf(
        vararg items: NotificationContent
    ): NotificationContent {
        // items.random chooses an index with equal odds across the array and throws
        // NoSuchElementException when the array is empty. Every caller in this file passes at
        // least three pairs, so that case does not arise here. Random.Default is the same
        // generator used by the top-level Random.nextInt call in randomPremiumTip.
        return items.random(Random.Default)
    }
}
