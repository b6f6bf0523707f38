/*
 * Captures one ScannerViewModel and exposes its openPrivacyCenter as a callable object, and every
 * invoke forwards there with no arguments or extra state.
 */
package com.oblatia.claire.ui

import com.oblatia.claire.scanner.ScannerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenPrivacyCenterReference(receiver: ScannerViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ScannerViewModel::class.java,
        "openPrivacyCenter",
        "openPrivacyCenter()V",
        0,
    ),
    () -> Any? {

    override fun invoke() {
        (receiver as ScannerViewModel).openPrivacyCenter()
    }
}
