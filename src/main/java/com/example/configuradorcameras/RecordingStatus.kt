/*
 * Recording states for the camera, including UNKNOWN and ERROR outcomes.
 */
package com.example.configuradorcameras

enum class RecordingStatus {
    UNKNOWN,
    RECORDING,
    NOT_RECORDING,
    ERROR,
}
