/*
 * Pairs the fetched manifest with whether it is newer than the installed version.
 */
package com.example.configuradorcameras

data class ApkUpdateStatus(
    val manifest: ApkManifest,
    val isUpdateAvailable: Boolean
)
