/*
 * Android connectivity check and human-readable byte-size formatting.
 */
package com.example.configuradorcameras

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.text.DecimalFormat

fun isInternetAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network or no capabilities counts as offline; the check reads the declared
    // internet capability only.
    val activeNetwork = manager.activeNetwork ?: return false
    val capabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

fun formatBytes(bytes: Long): String {
    if (bytes <= 0L) return "0 B"

    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unitIndex = 0

    // Divides by 1024 until below 1024 or at TB, e.g. 1536 -> 1.5 KB.
    while (value >= 1024.0 && unitIndex < units.lastIndex) {
        value /= 1024.0
        unitIndex++
    }

    // Scaled values under 10 keep up to two decimals ("1.5 KB"); others show one ("512.0 B", "20.0
    // KB").
    val formatter = if (value < 10.0 && unitIndex > 0) {
        DecimalFormat("#.##")
    } else {
        DecimalFormat("#.0")
    }

    return "${formatter.format(value)} ${units[unitIndex]}"
}
