/*
 * Defers a config write until an SshClient is supplied to invoke.
 */
package com.example.configuradorcameras

/** Grava JSON em /etc/config.json (usado por writePersistentConfig). */
internal class CameraRepositoryWritePersistentConfigClosure(
    private val json: String?,
) : suspend (SshClient) -> Result<Unit> {
    override suspend fun invoke(client: SshClient): Result<Unit> {
        // A null json throws NullPointerException here instead of yielding a failed Result.
        return client.writeFile("/etc/config.json", json!!, true)
    }
}
