// A small replacement for ML Kit's on-device barcode detector (native code that can't load on this
// JVM host), decoding with ZXing.
package com.google.mlkit.vision.barcode

object BarcodeScanning {
    @JvmStatic
    fun getClient(): BarcodeScanner = BarcodeScanner()
}
