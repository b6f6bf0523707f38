/*
 * Packages a ScannerViewModel as a zero-arity function reference, and each invoke forwards to
 * openDeviceInfoCenter on that bound instance.
 */
package com.oblatia.claire.ui

import com.oblatia.claire.scanner.ScannerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenDeviceInfoCenterReference(receiver: ScannerViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ScannerViewModel::class.java,
        "openDeviceInfoCenter",
        "openDeviceInfoCenter()V",
        0,
    ),
    () -> Any? {

    /**
     * The cast cannot fail because the constructor accepts only a ScannerViewModel.
     */
    override fun invoke() {
        (receiver as ScannerViewModel).openDeviceInfoCenter()
    }
}
