package com.example.configuradorcameras

/** Grava o timeout do Wi‑Fi em /etc/tempo_wifi.conf (usado por writeWifiTimeout). */
internal class CameraRepositoryWriteWifiTimeoutClosure(
    private val seconds: Int,
) : suspend (SshClient) -> Result<Unit> {
    /**
     * The value is written as bare decimal text, e.g. 900 becomes "900", with no unit or newline.
     */
    override suspend fun invoke(client: SshClient): Result<Unit> {
        return client.writeFile("/etc/tempo_wifi.conf", seconds.toString(), false)
    }
}
