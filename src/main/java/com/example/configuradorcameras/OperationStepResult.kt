/*
 * Marks one operation step as still pending, succeeded or failed.
 */
package com.example.configuradorcameras

enum class OperationStepResult {
    PENDING,
    SUCCESS,
    FAILURE,
}
