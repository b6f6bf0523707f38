/*
 * Reads the active network from ConnectivityManager and turns it into a ClaireNetworkState or a
 * plain online flag. Two Compose helpers keep those values current. Each helper seeds its state
 * with a synchronous snapshot, registers a default-network callback inside a DisposableEffect, and
 * unregisters it when the composable leaves the composition. The callbacks re-query the whole
 * active-network snapshot instead of using the network or capabilities they are handed.
 */
package com.oblatia.claire.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

object ConnectivityObserver {
    fun currentState(context: Context): ClaireNetworkState {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork
        val capabilities = network?.let(manager::getNetworkCapabilities)
        // A null capabilities object, meaning no active network, makes both flags false.
        val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val isValidated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        // Both checks must pass, e.g. a network with INTERNET but without VALIDATED counts as
        // offline.
        val online = hasInternet && isValidated
        // The first matching transport names the connection. Wi-Fi is tested before VPN, so a
        // network reporting both transports reads as Wi-Fi.
        val connectionType = when {
            capabilities == null -> "No Connection"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile Data"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "Network"
        }
        return ClaireNetworkState(
            isOnline = online,
            status = if (online) ClaireNetworkStatus.Available else ClaireNetworkStatus.Unavailable,
            connectionType = connectionType,
            isValidated = isValidated,
            isMetered = manager.isActiveNetworkMetered
        )
    }

    fun isOnline(context: Context): Boolean = currentState(context).isOnline
}

@Composable
fun rememberConnectivityState(context: Context): State<Boolean> {
    // remember keeps this state across recompositions. Only the callbacks below change it after
    // the first snapshot.
    val online = remember { mutableStateOf(ConnectivityObserver.isOnline(context)) }

    // Keyed on Unit, the callback is registered once per composition entry. A different context
    // passed later is not picked up.
    DisposableEffect(Unit) {
        @Suppress("MissingPermission")
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // This re-reads the current default network rather than trusting that the reported
                // network is usable.
                online.value = ConnectivityObserver.isOnline(context)
            }
            override fun onLost(network: Network) {
                online.value = ConnectivityObserver.isOnline(context)
            }
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) { online.value = ConnectivityObserver.isOnline(context)}

            override fun onLosing(network: Network, maxMsToLive: Int) { online.value = ConnectivityObserver.isOnline(context)}

            // No query is made here; the flag is set offline directly.
            override fun onUnavailable() { online.value = false}
        }

        manager.registerDefaultNetworkCallback(callback)

        onDispose {
            // Errors from unregistering, such as a callback that is no longer registered, are
            // ignored so disposal always completes.
            try { manager.unregisterNetworkCallback(callback)} catch (_: Exception) {}
        }
    }

    return online
}

@Composable
fun rememberClaireNetworkState(context: Context): State<ClaireNetworkState> {
    // Same pattern as rememberConnectivityState, but it holds the full snapshot instead of just
    // the online flag.
    val networkState = remember { mutableStateOf(ConnectivityObserver.currentState(context))}

    DisposableEffect(Unit) {
        @Suppress("MissingPermission")
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networkState.value = ConnectivityObserver.currentState(context)
            }
            override fun onLost(network: Network) {
                // The status is forced to Lost even if the fresh snapshot found another usable
                // network.
                networkState.value = ConnectivityObserver.currentState(context).copy(status = ClaireNetworkStatus.Lost)
            }
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) { networkState.value = ConnectivityObserver.currentState(context)}

            // The status is forced to Losing, while the other fields come from the fresh snapshot.
            override fun onLosing(network: Network, maxMsToLive: Int) { networkState.value = ConnectivityObserver.currentState(context).copy(status = ClaireNetworkStatus.Losing)}

            // A fixed offline snapshot: not validated, not metered, labelled No Connection.
            override fun onUnavailable() { networkState.value = ClaireNetworkState(false, ClaireNetworkStatus.Unavailable, "No Connection", false, false)}
        }

        manager.registerDefaultNetworkCallback(callback)

        onDispose {
            try { manager.unregisterNetworkCallback(callback)} catch (_: Exception) {}
        }
    }

    return networkState
}
