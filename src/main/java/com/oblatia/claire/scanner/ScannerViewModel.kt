/*
 * Holds the Compose-observable state for a QR and barcode scanner screen and its tabs, and turns
 * each decoded value into a ScanResult. In onScanned, a value is trimmed, dropped if it repeats
 * too soon, then classified and risk-scored. The result is put at the front of history, persisted
 * through the optional repository and added to the batch session, and scanning pauses until
 * closeResult or togglePause clears the pause. History is loaded once at construction, and the
 * status strings record whether repository calls threw. Most of the other public methods only
 * switch selectedTab and set lastScanMessage.
 */
package com.oblatia.claire.scanner

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.oblatia.claire.history.ScanHistoryRepository
import com.oblatia.claire.tools.LinkSafetyAnalyzer
import com.oblatia.claire.tools.ScanClassifier

/**
 * With no repository, loads yield an empty list and saves and clears skip storage, so history
 * lasts only as long as this view model.
 */
class ScannerViewModel(
    private val repository: ScanHistoryRepository? = null
) : ViewModel() {

    var currentResult by mutableStateOf<ScanResult?>(null)
        private set

    var selectedHistoryItem by mutableStateOf<ScanResult?>(null)
        private set

    var history by mutableStateOf<List<ScanResult>>(emptyList())
        private set

    var torchEnabled by mutableStateOf(false)
        private set

    var paused by mutableStateOf(false)
        private set

    var selectedTab by mutableStateOf(ClaireTab.Scanner)
        private set

    /**
     * Reassigned from the results of add and clear rather than changed in place, so the state
     * holder sees each change.
     */
    var batchSession by mutableStateOf(BatchScanSession())
        private set

    var lastScanMessage by mutableStateOf("Ready to scan")
        private set

    var securityStatus by mutableStateOf("AES-256-GCM secure history ready")
        private set

    var scannerHealth by mutableStateOf("Scanner engine ready")
        private set

    var lastDetectedType by mutableStateOf("None")
        private set

    var lastRiskBadge by mutableStateOf("SAFE")
        private set

    /**
     * Kotlin runs initializers in textual order, so this runs before the private fields below are
     * set; loadEncryptedHistory must not read them.
     */
    init {
        loadEncryptedHistory()
    }

    /**
     * Only the last accepted value is remembered, so the sequence A, B, A is accepted in full
     * however quickly it arrives.
     */
    private var lastScannedValue: String? = null
    private var lastScanTime: Long = 0L

    /**
     * These counters live only in memory; clearHistory resets them and nothing persists them.
     */
    private var duplicateCount: Int = 0
    private var securityEventCount: Int = 0

    val totalScans: Int
        get() = history.size

    val sessionScans: Int
        get() = batchSession.count

    val hasHistory: Boolean
        get() = history.isNotEmpty()

    val duplicateScans: Int
        get() = duplicateCount

    val securityEvents: Int
        get() = securityEventCount

    val secureVaultLabel: String
        get() = "AES-256-GCM • Android Keystore • Integrity Checked"

    /**
     * history is newest-first because onScanned prepends each item.
     */
    val mostRecentType: String
        get() = history.firstOrNull()?.type ?: "None"

    fun loadEncryptedHistory() {
        try {
            history = repository?.loadHistory() ?: emptyList()
            securityStatus = "Encrypted history loaded"
            scannerHealth = "Secure vault online"
        } catch (_: Exception) {
            history = emptyList()
            securityStatus = "Encrypted history unavailable"
            scannerHealth = "Secure vault recovery mode"
        }
    }

    fun onScanned(
        value: String,
        type: String
    ) {
        val cleanValue = value.trim()
        // While paused, incoming scans are dropped, which keeps the shown result from being
        // replaced until closeResult or togglePause.
        if (paused || cleanValue.isBlank()) return

        val now = System.currentTimeMillis()

        // Ignore the same value scanned again within a short window
        if (cleanValue == lastScannedValue && now - lastScanTime < 1_800L) {
            duplicateCount++
            lastScanMessage = "Duplicate scan ignored"
            scannerHealth = "Duplicate protection active"
            return
        }

        lastScannedValue = cleanValue
        lastScanTime = now

        val detectedType = ScanClassifier.type(cleanValue)
        val safetyLevel = LinkSafetyAnalyzer.riskLevel(cleanValue)

        // Both High and Medium count as security events; lower levels add nothing.
        if (safetyLevel == LinkSafetyAnalyzer.RiskLevel.High || safetyLevel == LinkSafetyAnalyzer.RiskLevel.Medium) {
            securityEventCount++
        }

        lastDetectedType = detectedType
        lastRiskBadge = LinkSafetyAnalyzer.badge(cleanValue)

        val item = ScanResult(
            value = cleanValue,
            type = if (detectedType == "Text") type else detectedType,
            time = now,
            confidenceScore = ScanClassifier.confidenceScore(cleanValue),
            riskScore = LinkSafetyAnalyzer.riskScore(cleanValue),
            securityBadge = LinkSafetyAnalyzer.badge(cleanValue)
        )

        currentResult = item
        // Earlier entries with the same value are removed, so each value appears once, at its
        // newest scan; with 200 distinct entries already present, a new value drops the oldest.
        history = (listOf(item) + history.filterNot { it.value == cleanValue }).take(200)

        // Runs before the batch and message updates, so a throwing repository still lets the rest
        // of this method complete.
        saveEncryptedHistory()

        batchSession = batchSession.add(item)
        paused = true

        lastScanMessage = "Scan captured"
        scannerHealth = "Scan engine stable"
        // saveEncryptedHistory has just set the status; a failure message is kept visible, any
        // other status is replaced.
        if (securityStatus != "Encrypted save failed") securityStatus = "Saved with AES-256-GCM"
    }

    private fun saveEncryptedHistory() {
        try {
            repository?.saveHistory(history)
            securityStatus = "Encrypted history saved"
        } catch (_: Exception) {
            securityStatus = "Encrypted save failed"
            scannerHealth = "Secure save fallback"
        }
    }

    /**
     * Only this navigation method also sets selectedHistoryItem, which the detail tab reads.
     */
    fun openHistoryItem(item: ScanResult) {
        selectedHistoryItem = item
        selectedTab = ClaireTab.ScanDetail
        lastScanMessage = "Viewing scan details"
    }

    fun backToHistory() {
        selectedTab = ClaireTab.History
        lastScanMessage = "History"
    }

    fun backToScanner() {
        selectedTab = ClaireTab.Scanner
        lastScanMessage = "Scanner ready"
    }

    fun openPrivacyCenter() {
        selectedTab = ClaireTab.PrivacyCenter
        lastScanMessage = "Privacy Center"
    }

    fun openEncryptionCenter() {
        selectedTab = ClaireTab.EncryptionCenter
        lastScanMessage = "Encryption Center"
    }

    fun openSettings() {
        selectedTab = ClaireTab.Settings
        lastScanMessage = "Settings"
    }

    fun openQRGenerator() {
        selectedTab = ClaireTab.CreateQR
        lastScanMessage = "QR Generator"
    }

    fun openWifiGenerator() {
        selectedTab = ClaireTab.WifiQR
        lastScanMessage = "Wi-Fi QR Generator"
    }

    fun openScanner() {
        selectedTab = ClaireTab.Scanner
        lastScanMessage = "Scanner ready"
    }

    fun openHistory() {
        selectedTab = ClaireTab.History
        lastScanMessage = "History"
    }

    fun openTools() {
        selectedTab = ClaireTab.Tools
        lastScanMessage = "Tools"
    }

    fun openDeviceInfoCenter() {
        selectedTab = ClaireTab.DeviceInfoCenter
        lastScanMessage = "Device Info Center"
    }

    fun openLegalCenter() {
        selectedTab = ClaireTab.LegalCenter
        lastScanMessage = "Legal Center"
    }

    fun openNotificationCenter() {
        selectedTab = ClaireTab.NotificationCenter
        lastScanMessage = "Notification Center"
    }

    fun openAboutCenter() {
        selectedTab = ClaireTab.AboutCenter
        lastScanMessage = "About Oblatia Claire"
    }

    /**
     * Clearing the pause is what lets the next scan through onScanned.
     */
    fun closeResult() {
        currentResult = null
        paused = false
        lastScanMessage = "Ready to scan"
    }

    fun toggleTorch() {
        torchEnabled = !torchEnabled
        lastScanMessage = if (torchEnabled) "Torch enabled" else "Torch disabled"
    }

    fun togglePause() {
        paused = !paused
        lastScanMessage = if (paused) "Scanner paused" else "Scanner resumed"
    }

    fun onGalleryScanFailed() {
        lastScanMessage = "No QR or barcode found in selected image"
        scannerHealth = "Gallery image scan completed"
    }

    fun clearHistory() {
        // In-memory state is reset before the repository call, so it is empty even if clearing
        // storage throws.
        history = emptyList()
        selectedHistoryItem = null
        batchSession = batchSession.clear()
        duplicateCount = 0
        securityEventCount = 0
        lastDetectedType = "None"
        lastRiskBadge = "SAFE"

        try {
            repository?.clearHistory()
            securityStatus = "Encrypted history cleared"
            scannerHealth = "Vault cleaned"
        } catch (_: Exception) {
            securityStatus = "History cleared locally"
            scannerHealth = "Local clear completed"
        }

        lastScanMessage = "History cleared"
    }

    /**
     * Unlike closeResult, this leaves paused unchanged, so scanning stays blocked if it was
     * paused.
     */
    fun clearCurrentResult() {
        currentResult = null
        lastScanMessage = "Result cleared"
    }
}
