/*
 * Lists seven states for checking, downloading and reporting an APK update.
 */
package com.example.configuradorcameras

enum class ApkUpdateStatusType {
    IDLE,
    CHECKING,
    UP_TO_DATE,
    UPDATE_AVAILABLE,
    DOWNLOADING,
    DOWNLOADED,
    ERROR,
}
