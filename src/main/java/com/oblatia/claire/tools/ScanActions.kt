/*
 * Turns scanned text into Android actions and labels. open matches the trimmed value against
 * scheme prefixes, ignoring case, to pick a view, send or dial intent, and falls back to
 * ScanClassifier.type for bare emails and phone numbers; share passes the raw text to a system
 * chooser. contentType and analyzeSafety test prefixes or substrings top to bottom, and the first
 * match wins. safetyDescription and the open warning both derive from analyzeSafety, so its
 * keyword lists drive both.
 */
package com.oblatia.claire.tools

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object ScanActions {

    fun open(
        context: Context,
        value: String
    ) {
        // Leading and trailing whitespace is dropped before matching, so ' tel:123' still dials,
        // and isDangerous and both ScanClassifier.type calls see the trimmed text too.
        val text = value.trim()

        if (isDangerous(text)) {
            Toast.makeText(
                context,
                "Potentially unsafe content detected",
                Toast.LENGTH_LONG
            ).show()
        }

        val intent = when {
            text.startsWith("https://", true) ->
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(text)
                )

            text.startsWith("http://", true) ->
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(text)
                )

            text.startsWith("mailto:", true) ->
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse(text)
                )

            text.startsWith("tel:", true) ->
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse(text)
                )

            text.startsWith("sms:", true) ->
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse(text)
                )

            text.startsWith("geo:", true) ->
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(text)
                )

            text.startsWith("WIFI:", true) -> {
                Toast.makeText(
                    context,
                    "Wi-Fi QR detected",
                    Toast.LENGTH_SHORT
                ).show()

                null
            }

            // Bare addresses and numbers without a scheme get one added
            ScanClassifier.type(text) == "Email" ->
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse(
                        "mailto:$text"
                    )
                )

            // Same test as looksLikePhone in ScanClassifier. An optional "+" is followed by six or
            // more digits, hyphens or spaces, so "+1 555-0100" dials "tel:+1 555-0100"; a bare 8 to
            // 14 digit barcode does not dial.
            ScanClassifier.type(text) == "Phone" ->
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse(
                        "tel:$text"
                    )
                )

            else -> null
        } ?: return

        // startActivity throws, for example ActivityNotFoundException, when no app handles the
        // intent; any Exception becomes a short toast instead of reaching the caller.
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(
                context,
                "Unable to open content",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The value is sent untrimmed as plain text, and the chooser makes the user pick a target app.
     */
    fun share(
        context: Context,
        value: String
    ) {
        val intent = Intent(
            Intent.ACTION_SEND
        )

        intent.type = "text/plain"

        intent.putExtra(
            Intent.EXTRA_TEXT,
            value
        )

        context.startActivity(
            Intent.createChooser(
                intent,
                "Share with"
            )
        )
    }

    /**
     * Unlike ScanClassifier.type, the value is lowercased but not trimmed and both web schemes
     * give 'Website'; vCard and vEvent markers match anywhere, so 'x BEGIN:VCARD' is 'Contact'
     * here but 'Text' there.
     */
    fun contentType(
        value: String
    ): String {
        val text = value.lowercase()

        return when {
            text.startsWith("https://") ||
                    text.startsWith("http://") ->
                "Website"

            text.startsWith("mailto:") ->
                "Email"

            text.startsWith("tel:") ->
                "Phone"

            text.startsWith("sms:") ->
                "SMS"

            text.startsWith("geo:") ->
                "Location"

            text.startsWith("wifi:") ->
                "Wi-Fi"

            text.contains("begin:vcard") ->
                "Contact"

            text.contains("begin:vevent") ->
                "Calendar"

            else ->
                "Text"
        }
    }

    fun analyzeSafety(
        value: String
    ): SafetyLevel {
        val text = value.lowercase()

        return when {
            text.contains("login") ||
                    text.contains("verify") ||
                    text.contains("password") ||
                    text.contains("bank") ||
                    text.contains("wallet") ->
                SafetyLevel.Dangerous

            text.startsWith("http://") ->
                SafetyLevel.Warning

            text.contains("bit.ly") ||
                    text.contains("tinyurl") ||
                    LinkSafetyAnalyzer.tCoHost.containsMatchIn(text) ->
                SafetyLevel.Warning

            else ->
                SafetyLevel.Safe
        }
    }

    fun safetyDescription(
        value: String
    ): String {
        return when (
            analyzeSafety(value)
        ) {
            SafetyLevel.Safe ->
                "No obvious risk detected"

            SafetyLevel.Warning ->
                "Review content before opening"

            SafetyLevel.Dangerous ->
                "Sensitive or suspicious content detected"
        }
    }

    private fun isDangerous(
        value: String
    ): Boolean {
        return analyzeSafety(value) ==
                SafetyLevel.Dangerous
    }

    /**
     * safetyDescription maps each level to one fixed sentence; its when has no else, so a new
     * level needs a branch there.
     */
    enum class SafetyLevel {
        Safe,
        Warning,
        Dangerous
    }
}
