/*
 * Classifies scanned text into named kinds and builds display labels. type and confidenceScore
 * each trim the value and walk ordered prefix and regex tests, and the first match wins; title
 * maps the kind from type to a display name, and confidence buckets the score into four phrases.
 * riskLabel repeats the keyword and link tests of ScanActions.analyzeSafety with its own strings,
 * and intelligenceSummary joins title, confidence and riskLabel. The private matchers decide bare
 * emails and phone numbers for both type and confidenceScore.
 */
package com.oblatia.claire.tools

object ScanClassifier {

    /**
     * Every kind type returns has a branch except 'Text', which falls to 'Plain Text' with
     * anything else.
     */
    fun title(
        value: String
    ): String =

        when (
            type(value)
        ) {

            "Email" ->
                "Email Address"

            "SMS" ->
                "SMS Message"

            "Website" ->
                "Website Link"

            "Secure Website" ->
                "Secure Website Link"

            "Wi-Fi" ->
                "Wi-Fi Network"

            "Contact" ->
                "Contact Card"

            "Phone" ->
                "Phone Number"

            "Calendar" ->
                "Calendar Event"

            "Product" ->
                "Product Barcode"

            "ISBN" ->
                "ISBN Barcode"

            "Location" ->
                "Location"

            else ->
                "Plain Text"
        }

    /**
     * Thresholds are checked from the top, so a score lands in the first bucket it reaches: an
     * https link at 96 is high confidence, a phone number at 84 strong, 62 readable and 45 simple.
     */
    fun confidence(
        value: String
    ): String {

        val score = confidenceScore(value)

        return when {

            score >= 90 ->
                "High confidence structured scan"

            score >= 75 ->
                "Strong confidence scan"

            score >= 55 ->
                "Readable scan content"

            else ->
                "Simple scan content"
        }
    }

    /**
     * Order matters: phone precedes the barcode rules, but looksLikePhone rejects 8 to 14 digit
     * runs, so '1234567' is 'Phone' and '123456789012' is 'Product'; a 13-digit run is 'Product'
     * before the 10-digit 'ISBN' test.
     */
    fun type(
        value: String
    ): String {

        val text =
            value.trim()

        return when {

            text.startsWith(
                "https://",
                true
            ) ->
                "Secure Website"

            text.startsWith(
                "http://",
                true
            ) ->
                "Website"

            text.startsWith(
                "WIFI:",
                true
            ) ->
                "Wi-Fi"

            looksLikeEmail(text) ||
                    text.startsWith(
                        "mailto:",
                        true
                    ) ->
                "Email"

            looksLikePhone(text) ||
                    text.startsWith(
                        "tel:",
                        true
                    ) ->
                "Phone"

            text.startsWith(
                "sms:",
                true
            ) ->
                "SMS"

            text.startsWith(
                "geo:",
                true
            ) ->
                "Location"

            text.startsWith(
                "BEGIN:VCARD",
                true
            ) ->
                "Contact"

            text.startsWith(
                "BEGIN:VEVENT",
                true
            ) ->
                "Calendar"

            text.matches(
                Regex(
                    "^[0-9]{13}$"
                )
            ) ->
                "Product"

            text.matches(
                Regex(
                    "^[0-9]{10}$"
                )
            ) ->
                "ISBN"

            text.matches(
                Regex(
                    "^[0-9]{8,14}$"
                )
            ) ->
                "Product"

            else ->
                "Text"
        }
    }

    fun confidenceScore(
        value: String
    ): Int {

        val text =
            value.trim()

        return when {

            text.startsWith(
                "https://",
                true
            ) ->
                96

            text.startsWith(
                "http://",
                true
            ) ->
                82

            text.startsWith(
                "WIFI:",
                true
            ) ->
                94

            text.startsWith(
                "BEGIN:VCARD",
                true
            ) ->
                95

            text.startsWith(
                "BEGIN:VEVENT",
                true
            ) ->
                92

            looksLikeEmail(text) ->
                88

            looksLikePhone(text) ->
                84

            text.matches(
                Regex(
                    "^[0-9]{8,14}$"
                )
            ) ->
                86

            text.length > 30 ->
                76

            text.length > 8 ->
                62

            else ->
                45
        }
    }

    fun riskLabel(
        value: String
    ): String {

        val text =
            value.lowercase()

        return when {

            text.contains("password") ||
                    text.contains("verify") ||
                    text.contains("login") ||
                    text.contains("bank") ||
                    text.contains("wallet") ->
                "Sensitive content warning"

            text.startsWith(
                "http://"
            ) ->
                "Unencrypted web link"

            text.contains("bit.ly") ||
                    text.contains(
                        "tinyurl"
                    ) ||
                    LinkSafetyAnalyzer.tCoHost.containsMatchIn(text) ->
                "Shortened link warning"

            else ->
                "No obvious risk detected"
        }
    }

    fun intelligenceSummary(
        value: String
    ): String =

        "${title(value)} • ${confidence(value)} • ${riskLabel(value)}"

    private fun looksLikeEmail(
        value: String
    ): Boolean =

        value.matches(

            Regex(
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$",

                RegexOption.IGNORE_CASE
            )
        )

    /**
     * Whole-string match with an optional leading "+", followed by at least six characters drawn
     * from digits, hyphens and spaces. A bare run of 8 to 14 digits is a product or ISBN barcode.
     */
    private fun looksLikePhone(
        value: String
    ): Boolean =

        value.matches(

            Regex(
                "^\\+?[0-9\\- ]{6,}$"
            )
        ) && !value.matches(Regex("^[0-9]{8,14}$"))
}
