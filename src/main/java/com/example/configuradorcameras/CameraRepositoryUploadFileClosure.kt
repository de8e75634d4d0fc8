/*
 * Captures a path and bytes, then uploads them through whichever SshClient invokes it, returning
 * that Result.
 */
package com.example.configuradorcameras

internal class CameraRepositoryUploadFileClosure(
    private val path: String,
    private val data: ByteArray,
) : suspend (SshClient) -> Result<Unit> {
    override suspend fun invoke(client: SshClient): Result<Unit> {
        return client.uploadFile(path, data)
    }
}
