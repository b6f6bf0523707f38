/*
 * Holds a ScannerViewModel as the bound receiver of a function reference, so calling it runs
 * openEncryptionCenter on that instance; the name and JVM signature passed up describe that
 * target.
 */
package com.oblatia.claire.ui

import com.oblatia.claire.scanner.ScannerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenEncryptionCenterReference(receiver: ScannerViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ScannerViewModel::class.java,
        "openEncryptionCenter",
        "openEncryptionCenter()V",
        0,
    ),
    () -> Any? {

    override fun invoke() {
        (receiver as ScannerViewModel).openEncryptionCenter()
    }
}
