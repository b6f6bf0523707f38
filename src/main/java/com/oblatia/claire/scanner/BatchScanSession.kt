/*
 * Holds an immutable batch of scans. add and clear return new sessions, with the newest scan first
 * so latest is the head, and a value already present anywhere in the batch is never added again.
 */
package com.oblatia.claire.scanner

data class BatchScanSession(
    val startedAt: Long = System.currentTimeMillis(),
    val scans: List<ScanResult> = emptyList()
) {
    val count: Int
        get() = scans.size

    val latest: ScanResult?
        get() = scans.firstOrNull()

    fun add(result: ScanResult): BatchScanSession {
        val sameValueAlreadyExists = scans.any { it.value == result.value }
        return if (sameValueAlreadyExists) {
            this
        } else {
            copy(scans = listOf(result) + scans)
        }
    }

    fun clear(): BatchScanSession {
        return copy(scans = emptyList())
    }
}
