package com.oblatia.claire

import android.app.Application
import androidx.work.Configuration

/**
 * Library manifests are not merged into this one, so WorkManager's own start-up entry is absent:
 * it initializes on first use from the configuration given here.
 */
open class ClaireApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
