package com.oblatia.claire.scanner

/**
 * The pages of the scanner shell. The declaration order sets the slide direction of the page
 * transition, so new entries change which way moves slide.
 */
enum class ClaireTab {
    Scanner,
    History,
    Tools,
    CreateQR,
    WifiQR,
    Settings,
    EncryptionCenter,
    DeviceInfoCenter,
    LegalCenter,
    PrivacyCenter,
    NotificationCenter,
    AboutCenter,
    ScanDetail
}
