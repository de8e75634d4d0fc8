/*
 * Reads the bundled rootfs image from the app assets into memory; the firmware update runs it
 * through withContext on the IO dispatcher and closes the stream when done.
 */
package com.example.configuradorcameras

import android.content.Context
import kotlinx.coroutines.CoroutineScope

// Reads the bundled rootfs image from the app assets.
internal class CameraConfigViewModelExecuteFirmwareUpdateBytesClosure(
    private val context: Context,
) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray {
        return context.assets.open("rootfs.squashfs.gk7205v200").use { input ->
            input.readBytes()
        }
    }
}
