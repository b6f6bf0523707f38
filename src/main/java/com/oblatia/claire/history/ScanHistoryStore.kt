/*
 * Persists scan history as a JSON array in a private SharedPreferences file, encrypting the JSON
 * text with ClaireCryptoVault before storing it. Building the store initializes the vault, so load
 * and save work right after construction. load reads the encrypted entry first and falls back to
 * an older plaintext entry. save always writes the encrypted entry and removes the plaintext one,
 * so the first save migrates old data.
 */
package com.oblatia.claire.history

import android.content.Context
import android.content.SharedPreferences

import com.oblatia.claire.scanner.ScanResult
import com.oblatia.claire.security.ClaireCryptoVault

import org.json.JSONArray
import org.json.JSONObject

class ScanHistoryStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("oblatia_claire_history_v1", Context.MODE_PRIVATE)

    init {
        // The vault keeps its fallback key in this app's private storage.
        ClaireCryptoVault.initialize(context)
    }

    fun load(): List<ScanResult> {
        return try {
            // Prefer the encrypted payload; fall back to the legacy plaintext entry.
            val rawJson = prefs.getString(KEY_ENCRYPTED_ITEMS, null)?.let {
                ClaireCryptoVault.decrypt(it)
            } ?: prefs.getString(KEY_LEGACY_ITEMS, "[]") ?: "[]"

            val array = JSONArray(rawJson)
            buildList {
                repeat(array.length()) { index ->
                    val item = array.getJSONObject(index)
                    // Missing fields take defaults: empty value and type, time 0, scores 0, badge
                    // SAFE, not a favourite.
                    add(
                        ScanResult(
                            value = item.optString("value"),
                            type = item.optString("type"),
                            time = item.optLong("time"),
                            confidenceScore = item.optInt("confidenceScore", 0),
                            riskScore = item.optInt("riskScore", 0),
                            securityBadge = item.optString("securityBadge", "SAFE"),
                            isFavorite = item.optBoolean("isFavorite", false)
                        )
                    )
                }
            }
        } catch (_: Exception) {
            // Any decrypt or parse error discards the whole list, including entries already built.
            emptyList()
        }
    }

    fun save(items: List<ScanResult>) {
        val array = JSONArray()
        // Only the first 200 items are written, whatever the caller passes.
        items.take(200).forEach { result ->
            array.put(
                JSONObject()
                    .put("value", result.value)
                    .put("type", result.type)
                    .put("time", result.time)
                    .put("confidenceScore", result.confidenceScore)
                    .put("riskScore", result.riskScore)
                    .put("securityBadge", result.securityBadge)
                    .put("isFavorite", result.isFavorite)
            )
        }

        // If encrypt throws, nothing is edited and the stored history stays as it was.
        val encrypted = ClaireCryptoVault.encrypt(array.toString())
        prefs.edit()
            .putString(KEY_ENCRYPTED_ITEMS, encrypted)
            .remove(KEY_LEGACY_ITEMS)
            .apply()
    }

    fun clear() {
        // This removes every key in the history preferences file, encrypted and legacy alike.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_ENCRYPTED_ITEMS = "encrypted_items"
        const val KEY_LEGACY_ITEMS = "items"
    }
}
