/*
 * Describes one recording listing item by name, full path and directory flag.
 */
package com.example.configuradorcameras

data class CameraRecordingEntry(
    val name: String,
    val fullPath: String,
    val isDirectory: Boolean,
)
