/*
 * Holds the recordings browser's directory, listing, loading flag and error; the fixed mount path
 * is where upward navigation stops.
 */
package com.example.configuradorcameras

data class RecordingsBrowserState(
    val currentPath: String = "/mnt/mmcblk0p1",
    val entries: List<CameraRecordingEntry> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null
) {
    val canNavigateUp: Boolean
        get() = currentPath != "/mnt/mmcblk0p1"
}
