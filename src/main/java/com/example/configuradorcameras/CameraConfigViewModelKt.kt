@file:JvmName("CameraConfigViewModelKt")

package com.example.configuradorcameras

private const val RECORDINGS_ROOT_PATH = "/mnt/mmcblk0p1"

private const val DEFAULT_OSD_TEMPLATE = "~FTR-%d.%m.%y-%H:%M:%S~"

private const val DEFAULT_WIFI_TIMEOUT_SECONDS = 600

private const val DEFAULT_SSID_PATTERN = "{osd2}"

private fun buildDefaultSsid(
    osd1: String,
    osd2: String,
): String {
    val normalizedOsd1 = osd1.trim()
    val normalizedOsd2 = osd2.trim()
    if (normalizedOsd1.isEmpty() && normalizedOsd2.isEmpty()) return ""

    val replaced =
        DEFAULT_SSID_PATTERN
            .replace("{osd1}", normalizedOsd1)
            .replace("{osd2}", normalizedOsd2)

    // Collapse runs of dashes and spaces into a single dash and strip them from the ends.
    val sanitized =
        replaced
            .replace(Regex("[- ]+"), "-")
            .trim('-', ' ')

    if (sanitized.isBlank()) return ""
    return ensureCameraSsidPrefix(sanitized)
}

private fun Boolean.toShellValue(): String = if (this) "true" else "false"

private fun buildOsdSuffix(
    osd1: String,
    osd2: String,
): String? {
    val parts = mutableListOf<String>()
    val trimmedOsd1 = osd1.trim()
    val trimmedOsd2 = osd2.trim()

    if (trimmedOsd1.isNotEmpty()) {
        parts += trimmedOsd1
    }
    if (trimmedOsd2.isNotEmpty()) {
        parts += trimmedOsd2
    }

    return if (parts.isEmpty()) {
        null
    } else {
        parts.joinToString(separator = "-")
    }
}

// Wraps the string in single quotes for the shell, escaping embedded single quotes.
private fun String.singleQuoted(): String = "'" + replace("'", "'\"'\"'") + "'"
