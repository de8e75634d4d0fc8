/*
 * Derives an optional whole-number percentage and completion flag from byte counts.
 */
package com.example.configuradorcameras

data class DownloadProgress(
    val bytesDownloaded: Long,
    val totalBytes: Long,
) {
    /**
     * Truncates and clamps: 50 of 200 bytes gives 25, and 250 of 200 gives 100.
     */
    val percent: Int? =
        if (totalBytes > 0L) {
            ((bytesDownloaded * 100L) / totalBytes).toInt().coerceIn(0, 100)
        } else {
            null
        }

    /**
     * Stays false whenever the total is zero or negative.
     */
    val isComplete: Boolean
        get() = percent == 100 || (totalBytes > 0L && bytesDownloaded >= totalBytes)
}
