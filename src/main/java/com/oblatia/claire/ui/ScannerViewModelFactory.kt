/*
 * Supplies ViewModelProvider with ScannerViewModel instances built around the repository given at
 * construction.
 */
package com.oblatia.claire.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oblatia.claire.history.ScanHistoryRepository
import com.oblatia.claire.scanner.ScannerViewModel

internal class ScannerViewModelFactory(
    private val repository: ScanHistoryRepository,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never read; each call constructs a new ScannerViewModel and casts it unchecked
     * to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ScannerViewModel(repository) as T
    }
}
