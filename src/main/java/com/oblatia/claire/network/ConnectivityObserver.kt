package com.oblatia.claire.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object ConnectivityObserver {
    fun currentState(context: Context): ClaireNetworkState {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork
        val capabilities = network?.let(manager::getNetworkCapabilities)
        val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val isValidated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        // A network that has internet but is not validated, such as one behind a captive portal,
        // counts as offline.
        val online = hasInternet && isValidated
        val connectionType = when {
            capabilities == null -> "No Connection"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile Data"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            // VPN is checked after the other transports, so a VPN that also carries Wi-Fi is
            // reported as Wi-Fi.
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

    /**
     * This takes a fresh snapshot on every call, with no caching or listener.
     */
    fun isOnline(context: Context): Boolean = currentState(context).isOnline
}
