/*
 * A closed set of photo upload states; Failure must carry a message, while Success's message is
 * optional.
 */
package com.example.configuradorcameras

sealed interface PhotoUploadState {
    data object Idle : PhotoUploadState
    data object Capturing : PhotoUploadState
    data object Saving : PhotoUploadState
    data class Success(val message: String? = null) : PhotoUploadState
    data class Failure(val message: String) : PhotoUploadState
}
