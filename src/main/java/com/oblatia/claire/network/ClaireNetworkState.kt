/*
 * Snapshot of the active network's connectivity, built by ConnectivityObserver and its Compose
 * helpers.
 */
package com.oblatia.claire.network

data class ClaireNetworkState(
    val isOnline: Boolean,
    val status: ClaireNetworkStatus,
    val connectionType: String,
    val isValidated: Boolean,
    val isMetered: Boolean
)
