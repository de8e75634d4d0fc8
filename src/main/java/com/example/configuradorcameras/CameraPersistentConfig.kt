/*
 * Settings applyConfiguration writes with writePersistentConfig and connect reads from the
 * snapshot; every field defaults to null.
 */
package com.example.configuradorcameras

data class CameraPersistentConfig(
    val osd1: String? = null,
    val osd2: String? = null,
    val wifiTimeoutSeconds: Int? = null,
    val ssid: String? = null,
    val mirror: Boolean? = null,
    val flip: Boolean? = null,
)
