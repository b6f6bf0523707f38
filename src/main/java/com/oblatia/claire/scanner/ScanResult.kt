/*
 * Holds one scan's value and label; the default id joins creation time with the value's hash code.
 */
package com.oblatia.claire.scanner

data class ScanResult(
    val value: String,
    val type: String,
    val time: Long = System.currentTimeMillis(),
    val id: String = "${time}_${value.hashCode()}",
    val confidenceScore: Int = 0,
    val riskScore: Int = 0,
    val securityBadge: String = "SAFE",
    val isFavorite: Boolean = false
)
