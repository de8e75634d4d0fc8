/*
 * Bundles one JsonObject config with nullable Wi‑Fi, SSID, OSD, orientation and persistent-config
 * values, compared by value.
 */
package com.example.configuradorcameras

import com.google.gson.JsonObject

data class CameraSnapshot(
    val config: JsonObject,
    val wifiTimeoutSeconds: Int?,
    val rawWifiTimeout: String?,
    val ssid: String?,
    val osdTemplate: String?,
    val mirror: Boolean?,
    val flip: Boolean?,
    val persistentConfig: CameraPersistentConfig?,
)
