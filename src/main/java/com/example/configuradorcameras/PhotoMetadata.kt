/*
 * Records a photo's capture time in milliseconds, with nullable latitude, longitude and azimuth.
 */
package com.example.configuradorcameras

data class PhotoMetadata(
    val latitude: Double?,
    val longitude: Double?,
    val azimuth: Float?,
    val capturedAtMillis: Long,
)
