/*
 * Tests of ScannerViewModel's repeat rule and history cap, and of how the history store loads
 * legacy or altered data, with no UI. Each view model is built on a fresh ScanHistoryRepository
 * over the app's "oblatia_claire_history_v1" preferences. A second one built afterwards reloads
 * what the first saved, and that is how persistence is checked. settle runs pending main-looper
 * work after each test.
 */
package com.oblatia.claire

import android.content.Context
import android.util.Base64
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.oblatia.claire.history.ScanHistoryRepository
import com.oblatia.claire.history.ScanHistoryStore
import com.oblatia.claire.scanner.ScannerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class ScanRulesTest {
    /**
     * Read directly so tests can plant raw legacy data and alter the stored ciphertext.
     */
    private val prefs get() = appContext.getSharedPreferences("oblatia_claire_history_v1", Context.MODE_PRIVATE)

    private fun repository() = ScanHistoryRepository(ScanHistoryStore(appContext))

    /**
     * The view model writes Compose state outside a composition; run the apply notice that this
     * posts on the main looper, or the reset looper drops it and later Compose tests in this JVM
     * never get idle.
     */
    @After
    fun settle() = ShadowLooper.idleMainLooper()

    /**
     * Closes each result so that currentResult is null between scans, as after the user taps
     * Close.
     */
    private fun ScannerViewModel.scan(value: String) {
        onScanned(value, "Text")
        closeResult()
    }

    @Test
    fun viewModelIgnoresRepeatWithinWindowAndKeepsOnePerValueUpTo200() {
        val vm = ScannerViewModel(repository())
        vm.scan("alpha")
        // A padded repeat counts as the same value: no result is set, one duplicate is counted,
        // and the message says so.
        vm.onScanned(" alpha ", "Text")
        assertNull(vm.currentResult)
        assertEquals(1, vm.duplicateScans)
        assertEquals("Duplicate scan ignored", vm.lastScanMessage)

        vm.scan("beta")
        // alpha after beta is taken again. The history keeps one entry per value, newest first, so
        // alpha moves ahead of beta.
        vm.scan("alpha")
        assertEquals(listOf("alpha", "beta"), vm.history.map { it.value })

        (1..201).forEach { vm.scan("code $it") }
        assertEquals(200, vm.history.size)
        assertEquals("code 201", vm.history.first().value)
        assertEquals(200, repository().loadHistory().size)
        // Both a direct load and a fresh view model give the same list, showing the capped history
        // was saved.
        assertEquals(vm.history.map { it.value }, ScannerViewModel(repository()).history.map { it.value })
    }

    @Test
    fun storeLoadsLegacyPlaintextAndTreatsTamperedCiphertextAsEmpty() {
        // Legacy plaintext JSON under the "items" key, as the store must still read it.
        prefs.edit().putString("items", """[{"value":"legacy note","type":"Text","time":5}]""").commit()
        val vm = ScannerViewModel(repository())
        assertEquals(listOf("legacy note"), vm.history.map { it.value })
        vm.scan("fresh note")
        // The next save drops the legacy key and writes the list encrypted under
        // "encrypted_items".
        assertFalse(prefs.contains("items"))
        assertEquals(listOf("fresh note", "legacy note"), ScannerViewModel(repository()).history.map { it.value })

        val payload = Base64.decode(prefs.getString("encrypted_items", null), Base64.NO_WRAP)
        // Flips the lowest bit of the middle byte of the decoded payload, then stores it back
        // Base64-encoded.
        payload[payload.size / 2] = (payload[payload.size / 2].toInt() xor 1).toByte()
        prefs.edit().putString("encrypted_items", Base64.encodeToString(payload, Base64.NO_WRAP)).commit()
        val tampered = ScannerViewModel(repository())
        // Altered ciphertext loads as an empty history rather than throwing, and the status text
        // stays the normal one.
        assertTrue(tampered.history.isEmpty())
        assertEquals("Encrypted history loaded", tampered.securityStatus)
    }
}
