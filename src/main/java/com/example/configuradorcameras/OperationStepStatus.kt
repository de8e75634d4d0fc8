/*
 * Pairs a step label with its result, which starts as PENDING, and optional details.
 */
package com.example.configuradorcameras

data class OperationStepStatus(
    val label: String,
    val result: OperationStepResult = OperationStepResult.PENDING,
    val details: String? = null,
)
