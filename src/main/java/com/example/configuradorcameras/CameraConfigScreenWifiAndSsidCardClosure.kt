package com.example.configuradorcameras

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Clears the entered admin password once the camera reports OpenIPC as unlocked.
internal class CameraConfigScreenWifiAndSsidCardClosure(
    private val uiState: CameraConfigUiState,
    private val adminPassword: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Reads the state captured when the effect launched. Keying the effect on isOpenIpcUnlocked
     * keeps that value current.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Locking again clears nothing.
        if (uiState.isOpenIpcUnlocked) {
            adminPassword.value = ""
        }
    }
}
