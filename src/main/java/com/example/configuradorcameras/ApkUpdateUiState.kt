/*
 * Holds the app-update part of the screen state, which CameraConfigViewModel replaces by copy as a
 * check moves through checking, downloading, downloaded or error.
 */
package com.example.configuradorcameras

import java.io.File

data class ApkUpdateUiState(
    val status: ApkUpdateStatusType = ApkUpdateStatusType.IDLE,
    val manifest: ApkManifest? = null,
    val lastError: String? = null,
    val downloadId: Long? = null,
    val downloadedFile: File? = null,
    val downloadProgressPercent: Int? = null,
    val bytesDownloaded: Long? = null,
    val totalBytes: Long? = null,
)
