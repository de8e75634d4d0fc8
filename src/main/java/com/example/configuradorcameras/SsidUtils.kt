/*
 * Converts between raw SSID text, its bare suffix, the camera-prefixed name and the SSID= file
 * line, matching both prefixes case-insensitively.
 */
package com.example.configuradorcameras

const val CAMERA_SSID_PREFIX = "FTR-"
private const val SSID_FILE_PREFIX = "SSID="

/**
 * Strips SSID= and then the camera prefix, e.g. " ssid=ftr-Cam1 " -> "Cam1"; null or blank gives
 * "".
 */
fun extractSsidSuffix(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    var value = raw.trim()
    if (value.startsWith(SSID_FILE_PREFIX, ignoreCase = true)) {
        value = value.substringAfter('=')
    }
    if (value.startsWith(CAMERA_SSID_PREFIX, ignoreCase = true)) {
        value = value.substring(CAMERA_SSID_PREFIX.length)
    }
    return value.trim()
}

fun ensureCameraSsidPrefix(value: String): String {
    val trimmed = value.trim()
    return when {
        trimmed.isEmpty() -> ""
        // Any prefix casing is rewritten as FTR-, e.g. "ftr- x" -> "FTR-x".
        trimmed.startsWith(CAMERA_SSID_PREFIX, ignoreCase = true) -> {
            CAMERA_SSID_PREFIX + trimmed.substring(CAMERA_SSID_PREFIX.length).trimStart()
        }
        else -> CAMERA_SSID_PREFIX + trimmed
    }
}

fun ensureSsidFileContent(value: String): String {
    val trimmed = value.trim()
    val suffix = when {
        trimmed.startsWith(SSID_FILE_PREFIX, ignoreCase = true) -> trimmed.substringAfter('=')
        else -> trimmed
    }
    val normalized = ensureCameraSsidPrefix(suffix)
    // Empty input still yields the bare key "SSID="; "Cam1" gives "SSID=FTR-Cam1".
    return if (normalized.isEmpty()) SSID_FILE_PREFIX else SSID_FILE_PREFIX + normalized
}
