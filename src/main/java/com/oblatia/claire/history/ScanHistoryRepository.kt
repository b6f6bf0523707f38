/*
 * Wraps ScanHistoryStore so that load, save and clear never throw to callers. Each call records a
 * readable outcome in lastStatus, which callers can read afterwards.
 */
package com.oblatia.claire.history

import com.oblatia.claire.scanner.ScanResult

class ScanHistoryRepository(private val store: ScanHistoryStore) {
    var lastStatus: String = "Secure history ready"
        private set

    fun loadHistory(): List<ScanResult> = try {
        store.load().also { lastStatus = "AES-256-GCM history loaded" }
    } catch (_: Exception) {
        lastStatus = "Secure history load failed"
        // A failed load shows up to callers as an empty history, not an error.
        emptyList<ScanResult>()
    }

    fun saveHistory(items: List<ScanResult>) {
        try {
            // Blank values are dropped, and duplicates by value keep their first occurrence. At
            // most 200 entries remain, e.g. 250 items with 60 repeats are saved as 190.
            store.save(items.filter { it.value.isNotBlank() }.distinctBy { it.value }.take(200))
            lastStatus = "AES-256-GCM history saved"
        } catch (_: Exception) {
            lastStatus = "Secure history save failed"
        }
    }

    fun clearHistory() {
        try {
            store.clear()
            lastStatus = "Secure history cleared"
        } catch (_: Exception) {
            lastStatus = "Secure clear failed"
        }
    }
}
