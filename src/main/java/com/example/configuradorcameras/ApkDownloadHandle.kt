/*
 * Pairs a numeric id with a target File for one APK download.
 */
package com.example.configuradorcameras

import java.io.File

data class ApkDownloadHandle(
    val id: Long,
    val file: File,
)
