/*
 * Network stages used in ClaireNetworkState.status. Only rememberClaireNetworkState sets Losing
 * and Lost.
 */
package com.oblatia.claire.network

enum class ClaireNetworkStatus { Available, Unavailable, Losing, Lost }
