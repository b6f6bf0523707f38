/*
 * Sorts text into a risk level using fixed lowercase prefix, substring and regex checks, then
 * builds a SafetyReport from that level. report trims and lowercases the input once and collects
 * readable signal strings. It picks the highest tier named in any signal, then maps that tier to a
 * score, badge and recommendation. The summary is picked separately by checking the text again.
 */
package com.oblatia.claire.tools

object LinkSafetyAnalyzer {
    /**
     * The t.co short-link host, matched as a whole host name so that a longer name such as
     * microsoft.com does not match. Expects lowercased text.
     */
    internal val tCoHost = Regex("(^|[^a-z0-9-])t\\.co(?![a-z0-9-])")

    /**
     * Each accessor runs report from scratch and returns one field, so call report once when more
     * than one field is needed.
     */
    fun analyze(value: String): String {
        return report(value).summary
    }

    fun riskLevel(value: String): RiskLevel {
        return report(value).level
    }

    fun riskScore(value: String): Int {
        return report(value).score
    }

    fun badge(value: String): String {
        return report(value).badge
    }

    fun recommendation(value: String): String {
        return report(value).recommendation
    }

    fun report(value: String): SafetyReport {
        val normalized = value.trim()
        val lowercase = normalized.lowercase()

        val signals = detectedSignals(lowercase)

        val level = when {
            signals.any { it.contains("High") } -> RiskLevel.High
            signals.any { it.contains("Medium") } -> RiskLevel.Medium
            signals.any { it.contains("Low") } -> RiskLevel.Low
            else -> RiskLevel.Safe
        }

        val score = when (level) {
            RiskLevel.Safe -> 95
            RiskLevel.Low -> 75
            RiskLevel.Medium -> 45
            RiskLevel.High -> 15
        }

        val badge = when (level) {
            RiskLevel.Safe -> "SAFE"
            RiskLevel.Low -> "LOW RISK"
            RiskLevel.Medium -> "CAUTION"
            RiskLevel.High -> "HIGH RISK"
        }

        val summary = summaryFor(lowercase, level)
        val recommendation = recommendationFor(level)

        return SafetyReport(
            level = level,
            score = score,
            badge = badge,
            summary = summary,
            recommendation = recommendation,
            detectedSignals = signals
        )
    }

    /**
     * The checks are independent, so one input can collect several signals; a text starting with
     * wifi: that also contains password gets both a High and a Low entry, listed in the order of
     * these checks.
     */
    private fun detectedSignals(text: String): MutableList<String> {
        val signals = mutableListOf<String>()

        if (isHighRisk(text)) {
            signals += "High risk sensitive keyword detected"
        }

        if (text.startsWith("http://")) {
            signals += "Medium risk unencrypted HTTP link"
        }

        if (text.contains("bit.ly") ||
            text.contains("tinyurl") ||
            tCoHost.containsMatchIn(text) ||
            text.contains("goo.gl")
        ) {
            signals += "Medium risk shortened link"
        }

        if (text.startsWith("wifi:")) {
            signals += "Low risk Wi-Fi network payload"
        }

        if (text.startsWith("mailto:")) {
            signals += "Low risk email action"
        }

        if (text.startsWith("tel:")) {
            signals += "Low risk phone action"
        }

        if (text.startsWith("geo:")) {
            signals += "Low risk location payload"
        }

        if (text.startsWith("begin:vcard")) {
            signals += "Low risk contact card"
        }

        if (text.startsWith("begin:vevent")) {
            signals += "Low risk calendar event"
        }

        return signals
    }

    private fun summaryFor(text: String, level: RiskLevel): String {
        if (level == RiskLevel.High) {
            return "High-risk content detected. Review carefully before opening, sharing or entering any information."
        }

        if (text.startsWith("https://")) {
            return "Secure HTTPS link detected. Connection encryption is supported, but always verify the destination website."
        }

        if (text.startsWith("http://")) {
            return "Non-secure HTTP link detected. Avoid entering passwords, payment information or sensitive data."
        }

        if (text.contains("bit.ly") ||
            text.contains("tinyurl") ||
            tCoHost.containsMatchIn(text) ||
            text.contains("goo.gl")
        ) {
            return "Shortened link detected. Destination is hidden and should be verified before opening."
        }

        return when {
            text.startsWith("wifi:") ->
                "Wi-Fi QR detected. Only join trusted networks and verify the network owner."

            text.startsWith("mailto:") ->
                "Email action detected. Verify the recipient before sending information."

            text.startsWith("tel:") ->
                "Phone action detected. Verify the number before calling."

            text.startsWith("geo:") ->
                "Location data detected. Confirm the destination before navigating."

            text.startsWith("begin:vcard") ->
                "Contact card detected. Review contact details before saving."

            text.startsWith("begin:vevent") ->
                "Calendar event detected. Verify the event source before importing."

            else -> "No obvious risk indicators detected."
        }
    }

    private fun recommendationFor(level: RiskLevel): String {
        return when (level) {
            RiskLevel.Safe -> "Content appears safe based on visible indicators."
            RiskLevel.Low -> "Verify details before continuing."
            RiskLevel.Medium -> "Review carefully before opening."
            RiskLevel.High -> "Proceed only if you fully trust the source."
        }
    }

    /**
     * These are plain substring matches, except otp, which must stand as a word, and expect text
     * that is already lowercased.
     */
    private fun isHighRisk(text: String): Boolean {
        return text.contains("password") ||
            text.contains("verify") ||
            text.contains("login") ||
            text.contains("bank") ||
            text.contains("wallet") ||
            Regex("\\botp\\b").containsMatchIn(text) ||
            text.contains("security code") ||
            text.contains("reset password") ||
            text.contains("credit card") ||
            text.contains("payment") ||
            text.contains("kyc")
    }

    enum class RiskLevel {
        Safe,
        Low,
        Medium,
        High
    }

    /**
     * detectedSignals keeps every reason found, not just the one that set the level, so callers
     * can show them all.
     */
    data class SafetyReport(
        val level: RiskLevel,
        val score: Int,
        val badge: String,
        val summary: String,
        val recommendation: String,
        val detectedSignals: List<String>
    )
}
