/*
 * Holds one notification with token, user, text and priority; image name, camera address, settings
 * JSON and location are optional with defaults.
 */
package com.example.configuradorcameras

data class Notification(
    val id: Int = 0,
    val token: String,
    val user: String,
    val title: String,
    val message: String,
    val priority: Int,
    val imageFileName: String = "",
    val timestamp: String,
    val cameraIp: String? = null,
    val rawSettingsJson: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val azimuth: Float? = null
)
