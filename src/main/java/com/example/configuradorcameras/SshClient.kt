/*
 * Declares suspending remote shell operations: connecting, running one or several commands,
 * reading, writing or uploading files, and closing the session.
 */
package com.example.configuradorcameras

interface SshClient {
    suspend fun ensureConnected(): Result<Unit>
    suspend fun execute(command: String): SshResult
    suspend fun execute(commands: List<String>): SshResult
    suspend fun writeFile(path: String, content: String, appendNewLine: Boolean = false): Result<Unit>
    suspend fun readFile(path: String): Result<String>
    suspend fun uploadFile(path: String, data: ByteArray): Result<Unit>
    fun close()
}
