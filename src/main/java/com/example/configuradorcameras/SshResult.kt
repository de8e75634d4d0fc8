/*
 * Holds an exit status with stdout and stderr text; only status zero counts as success.
 */
package com.example.configuradorcameras

data class SshResult(
    val exitStatus: Int,
    val stdout: String,
    val stderr: String,
) {
    val isSuccess: Boolean
        get() = exitStatus == 0
}
