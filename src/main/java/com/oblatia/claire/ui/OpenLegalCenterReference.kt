/*
 * Turns a ScannerViewModel into a parameterless callback: invoke calls openLegalCenter on it, and
 * the base class records the name, owner and signature.
 */
package com.oblatia.claire.ui

import com.oblatia.claire.scanner.ScannerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenLegalCenterReference(receiver: ScannerViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ScannerViewModel::class.java,
        "openLegalCenter",
        "openLegalCenter()V",
        0,
    ),
    () -> Any? {

    override fun invoke() {
        (receiver as ScannerViewModel).openLegalCenter()
    }
}
