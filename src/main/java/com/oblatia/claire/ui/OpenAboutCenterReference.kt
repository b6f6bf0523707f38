/*
 * Binds one ScannerViewModel into a no-argument callable whose invoke runs openAboutCenter on it,
 * so UI code can hold it as a callback.
 */
package com.oblatia.claire.ui

import com.oblatia.claire.scanner.ScannerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenAboutCenterReference(receiver: ScannerViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ScannerViewModel::class.java,
        "openAboutCenter",
        "openAboutCenter()V",
        0,
    ),
    () -> Any? {

    /**
     * The base class stores the receiver untyped, hence the cast.
     */
    override fun invoke() {
        (receiver as ScannerViewModel).openAboutCenter()
    }
}
