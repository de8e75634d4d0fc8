/*
 * Holds a version code, version name and download URL for an APK.
 */
package com.example.configuradorcameras

data class ApkManifest(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
)
