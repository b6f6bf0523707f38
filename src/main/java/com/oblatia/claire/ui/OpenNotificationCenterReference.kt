/*
 * Lets a ScannerViewModel's openNotificationCenter be passed as a () -> Any? value; the arity 0
 * and the descriptor ()V match its no-argument, Unit-returning shape.
 */
package com.oblatia.claire.ui

import com.oblatia.claire.scanner.ScannerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenNotificationCenterReference(receiver: ScannerViewModel) :
    FunctionReferenceImpl(
        0,
        receiver,
        ScannerViewModel::class.java,
        "openNotificationCenter",
        "openNotificationCenter()V",
        0,
    ),
    () -> Any? {

    override fun invoke() {
        (receiver as ScannerViewModel).openNotificationCenter()
    }
}
