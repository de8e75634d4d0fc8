/*
 * Builds CameraConfigViewModel with the three repositories given to the factory. A request for any
 * class that CameraConfigViewModel cannot be assigned to throws instead of returning a model.
 */
package com.example.configuradorcameras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CameraConfigViewModelFactory(
    private val cameraRepository: CameraRepository,
    private val pushoverRepository: PushoverRepository,
    private val apkUpdateRepository: ApkUpdateRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast is sound because this branch runs only when the requested class
        // accepts a CameraConfigViewModel.
        if (modelClass.isAssignableFrom(CameraConfigViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CameraConfigViewModel(
                cameraRepository = cameraRepository,
                pushoverRepository = pushoverRepository,
                apkUpdateRepository = apkUpdateRepository,
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
